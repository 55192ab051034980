// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base): only what the app calls.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Added to a RecyclerView with addOnItemTouchListener; a single tap on a row calls
 * onSimpleItemClick with the row view and its adapter position.
 */
public abstract class OnItemClickListener extends ItemGestureListener {

    @Override
    void onRowTap(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemClick(adapter, view, position);
    }

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);
}
