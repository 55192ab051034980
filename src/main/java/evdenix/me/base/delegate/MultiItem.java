package evdenix.me.base.delegate;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A list item of MultiItemDraggableAdapter: a view type key and the data the row shows.
 */
public class MultiItem implements MultiItemEntity {
    private final int itemType;
    private final Object data;

    public MultiItem(int itemType, Object data) {
        this.itemType = itemType;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public Object getData() {
        return data;
    }
}
