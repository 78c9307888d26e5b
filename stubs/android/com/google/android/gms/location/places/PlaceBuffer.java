package com.google.android.gms.location.places;

import java.util.List;

/** Part of the Places stand-in (see Places): the places found by id. */
public class PlaceBuffer extends PlacesBuffer<Place> {

    PlaceBuffer(List<Place> items) {
        super(items);
    }
}
