package com.google.android.gms.location.places;

import java.util.List;

/** Part of the Places stand-in (see Places): the suggestions of one autocomplete query. */
public class AutocompletePredictionBuffer extends PlacesBuffer<AutocompletePrediction> {

    AutocompletePredictionBuffer(List<AutocompletePrediction> items) {
        super(items);
    }
}
