package evdenix.me.base.delegate;

import android.support.annotation.LayoutRes;
import android.util.SparseIntArray;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * A draggable adapter with several row layouts: each item's getItemType selects the layout
 * registered for it with addItemType.
 */
public abstract class MultiItemDraggableAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseItemDraggableAdapter<T, K> {
    private final SparseIntArray layouts = new SparseIntArray();

    public MultiItemDraggableAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, @LayoutRes int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getItem(position).getItemType();
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return layouts.get(viewType);
    }
}
