package androidx.databinding;

/**
 * Part of the data-binding runtime stand-in: the app-wide mapper that the data-binding compiler would
 * generate, joining the app's own mapper (com.bellarel.app.DataBinderMapperImpl) and what it depends on.
 */
class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new com.bellarel.app.DataBinderMapperImpl());
    }
}
