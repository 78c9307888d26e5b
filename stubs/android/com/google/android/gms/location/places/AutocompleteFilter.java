package com.google.android.gms.location.places;

/** Part of the Places stand-in (see Places): the filter of an autocomplete query (the stand-in filters by name only). */
public final class AutocompleteFilter {
}
