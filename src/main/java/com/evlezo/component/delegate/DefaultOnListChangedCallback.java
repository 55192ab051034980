/*
 * Empty implementation of every ObservableList change callback: all five methods do nothing, so a
 * subclass overrides only the events it needs, and the raw ObservableList bound is why unchecked
 * warnings are suppressed.
 */
package com.evlezo.component.delegate;

import android.databinding.ObservableList;

@SuppressWarnings("unchecked")
public class DefaultOnListChangedCallback<T extends ObservableList> extends ObservableList.OnListChangedCallback<T> {

    @Override
    public void onChanged(T sender) {

    }

    @Override
    public void onItemRangeChanged(T sender, int positionStart, int itemCount) {

    }

    @Override
    public void onItemRangeInserted(T sender, int positionStart, int itemCount) {

    }

    @Override
    public void onItemRangeMoved(T sender, int fromPosition, int toPosition, int itemCount) {

    }

    @Override
    public void onItemRangeRemoved(T sender, int positionStart, int itemCount) {

    }
}
