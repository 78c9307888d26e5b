package com.bellarel.app;

/**
 * The ids of the data-binding variables of the app's bound layouts, as the data-binding compiler
 * generates them (DataBinderMapperImpl names the same ids).
 */
public class BR {
    public static final int _all = 0;
    public static final int item = 1;
    public static final int itemBinding = 2;
    public static final int loading = 3;
    public static final int vm = 4;
}
