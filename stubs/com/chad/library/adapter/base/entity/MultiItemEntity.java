// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base): only what the app calls.
package com.chad.library.adapter.base.entity;

/** An item of a list with several row layouts; the type selects the layout. */
public interface MultiItemEntity {
    int getItemType();
}
