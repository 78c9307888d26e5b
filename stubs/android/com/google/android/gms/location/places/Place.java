package com.google.android.gms.location.places;

import com.google.android.gms.common.data.Freezable;

/** Part of the Places stand-in (see Places): one place. */
public interface Place extends Freezable<Place> {

    String getId();

    CharSequence getName();

    CharSequence getAddress();
}
