/*
 * Keeps the answers in a copied list; each query reports success, unlike the Places API, whose
 * buffers report the query's status.
 */
package com.google.android.gms.location.places;

import android.os.Bundle;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Part of the Places stand-in (see Places): the answers of one query, in a list. */
abstract class PlacesBuffer<T> implements DataBuffer<T>, Result {
    private final List<T> items;
    private boolean closed;

    PlacesBuffer(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T get(int i) {
        return items.get(i);
    }

    @Override
    public Bundle getMetadata() {
        return null;
    }

    @Override
    public void close() {
        release();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    @Override
    public Iterator<T> singleRefIterator() {
        return items.iterator();
    }

    @Override
    public void release() {
        closed = true;
    }
}
