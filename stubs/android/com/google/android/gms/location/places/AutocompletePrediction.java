package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import com.google.android.gms.common.data.Freezable;

/** Part of the Places stand-in (see Places): one suggestion. */
public interface AutocompletePrediction extends Freezable<AutocompletePrediction> {

    String getPlaceId();

    CharSequence getFullText(CharacterStyle style);

    CharSequence getPrimaryText(CharacterStyle style);

    CharSequence getSecondaryText(CharacterStyle style);
}
