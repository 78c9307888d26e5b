/*
 * Maps the nine data-binding layouts of this module to their binding classes and back. A layout
 * resource id is first turned into a small internal constant through INTERNAL_LAYOUT_ID_LOOKUP,
 * and then the root view's tag must equal that layout's exact "layout/<name>_0" string before the
 * matching binding is built. getLayoutId does the reverse lookup from tag to resource id,
 * convertBrIdToString names five BR ids, and collectDependencies returns three library mappers. A
 * layout that is not in these tables gives null or 0 rather than an error.
 */
package com.bellarel.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import binding.CalendarFollowingBinding;
import binding.CalendarFollowingPageBinding;
import binding.CalendarFollowingPageCellBinding;
import binding.CalendarFollowingPageHeaderBinding;
import binding.CalendarFollowingPageRestCellBinding;
import binding.MinuteByMinuteBinding;
import binding.MinuteByMinuteHeaderBinding;
import binding.MinuteByMinuteRow1Binding;
import binding.MinuteByMinuteRow2Binding;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The internal constants start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder reads 0 as "not a layout of this module".
   */
  private static final int LAYOUT_FRAGMENTCALENDARFOLLOWING = 1;

  private static final int LAYOUT_FRAGMENTCALENDARFOLLOWINGPAGE = 2;

  private static final int LAYOUT_FRAGMENTCALENDARFOLLOWINGPAGECELL = 3;

  private static final int LAYOUT_FRAGMENTCALENDARFOLLOWINGPAGEHEADER = 4;

  private static final int LAYOUT_FRAGMENTCALENDARFOLLOWINGPAGERESTCELL = 5;

  private static final int LAYOUT_FRAGMENTMINUTEBYMINUTE = 6;

  private static final int LAYOUT_FRAGMENTMINUTEBYMINUTEHEADER = 7;

  private static final int LAYOUT_FRAGMENTMINUTEBYMINUTEROW1 = 8;

  private static final int LAYOUT_FRAGMENTMINUTEBYMINUTEROW2 = 9;

  /**
   * The keys are R.layout ids and the values are the constants above; its nine entries must match
   * the nine cases in getDataBinder.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_calendar_following, LAYOUT_FRAGMENTCALENDARFOLLOWING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_calendar_following_page, LAYOUT_FRAGMENTCALENDARFOLLOWINGPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_calendar_following_page_cell, LAYOUT_FRAGMENTCALENDARFOLLOWINGPAGECELL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_calendar_following_page_header, LAYOUT_FRAGMENTCALENDARFOLLOWINGPAGEHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_calendar_following_page_rest_cell, LAYOUT_FRAGMENTCALENDARFOLLOWINGPAGERESTCELL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_minute_by_minute, LAYOUT_FRAGMENTMINUTEBYMINUTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_minute_by_minute_header, LAYOUT_FRAGMENTMINUTEBYMINUTEHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_minute_by_minute_row1, LAYOUT_FRAGMENTMINUTEBYMINUTEROW1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_minute_by_minute_row2, LAYOUT_FRAGMENTMINUTEBYMINUTEROW2);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Lists three other mappers, the base adapters library and two bindingcollectionadapter2
    // modules, sized exactly for those three.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new me.tatarka.bindingcollectionadapter2.DataBinderMapperImpl());
    result.add(new me.tatarka.bindingcollectionadapter2.recyclerview.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // For R.layout.fragment_minute_by_minute the lookup gives 6, while a layout id from outside
    // the table gives 0 and the method ends by returning null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A layout that is in the table must carry its tag, so a null tag throws instead of being
      // treated as an unknown layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // Every case follows the same pattern: the tag must equal that layout's string exactly,
        // otherwise an IllegalArgumentException reports the tag that was received.
        case  LAYOUT_FRAGMENTCALENDARFOLLOWING: {
          if ("layout/fragment_calendar_following_0".equals(tag)) {
            return new CalendarFollowingBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_calendar_following is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCALENDARFOLLOWINGPAGE: {
          if ("layout/fragment_calendar_following_page_0".equals(tag)) {
            return new CalendarFollowingPageBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_calendar_following_page is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCALENDARFOLLOWINGPAGECELL: {
          if ("layout/fragment_calendar_following_page_cell_0".equals(tag)) {
            return new CalendarFollowingPageCellBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_calendar_following_page_cell is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCALENDARFOLLOWINGPAGEHEADER: {
          if ("layout/fragment_calendar_following_page_header_0".equals(tag)) {
            return new CalendarFollowingPageHeaderBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_calendar_following_page_header is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCALENDARFOLLOWINGPAGERESTCELL: {
          if ("layout/fragment_calendar_following_page_rest_cell_0".equals(tag)) {
            return new CalendarFollowingPageRestCellBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_calendar_following_page_rest_cell is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMINUTEBYMINUTE: {
          if ("layout/fragment_minute_by_minute_0".equals(tag)) {
            return new MinuteByMinuteBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_minute_by_minute is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMINUTEBYMINUTEHEADER: {
          if ("layout/fragment_minute_by_minute_header_0".equals(tag)) {
            return new MinuteByMinuteHeaderBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_minute_by_minute_header is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMINUTEBYMINUTEROW1: {
          if ("layout/fragment_minute_by_minute_row1_0".equals(tag)) {
            return new MinuteByMinuteRow1Binding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_minute_by_minute_row1 is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMINUTEBYMINUTEROW2: {
          if ("layout/fragment_minute_by_minute_row2_0".equals(tag)) {
            return new MinuteByMinuteRow2Binding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_minute_by_minute_row2 is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup is made.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and a missing tag throws before the switch is
      // reached.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so for a known layout this method either throws on a missing tag
      // or returns null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 before the map is consulted.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/fragment_minute_by_minute_row1_0" gives
    // R.layout.fragment_minute_by_minute_row1, and an unknown tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id outside 0 to 4.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    /**
     * Key 0 maps to "_all", and keys 1 to 4 map to the property names item, itemBinding, loading
     * and vm.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "item");
      sKeys.put(2, "itemBinding");
      sKeys.put(3, "loading");
      sKeys.put(4, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The inverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by tag string; both tables must list the
     * same nine layouts for getLayoutId and getDataBinder to agree.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

    static {
      sKeys.put("layout/fragment_calendar_following_0", com.bellarel.app.R.layout.fragment_calendar_following);
      sKeys.put("layout/fragment_calendar_following_page_0", com.bellarel.app.R.layout.fragment_calendar_following_page);
      sKeys.put("layout/fragment_calendar_following_page_cell_0", com.bellarel.app.R.layout.fragment_calendar_following_page_cell);
      sKeys.put("layout/fragment_calendar_following_page_header_0", com.bellarel.app.R.layout.fragment_calendar_following_page_header);
      sKeys.put("layout/fragment_calendar_following_page_rest_cell_0", com.bellarel.app.R.layout.fragment_calendar_following_page_rest_cell);
      sKeys.put("layout/fragment_minute_by_minute_0", com.bellarel.app.R.layout.fragment_minute_by_minute);
      sKeys.put("layout/fragment_minute_by_minute_header_0", com.bellarel.app.R.layout.fragment_minute_by_minute_header);
      sKeys.put("layout/fragment_minute_by_minute_row1_0", com.bellarel.app.R.layout.fragment_minute_by_minute_row1);
      sKeys.put("layout/fragment_minute_by_minute_row2_0", com.bellarel.app.R.layout.fragment_minute_by_minute_row2);
    }
  }
}
