package evdenix.me.base.delegate;

import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull-to-refresh handler for a frame whose content is a list: a pull starts only when the list
 * is scrolled to its top. Subclasses do the refresh in onRefreshBegin.
 */
public class RecyclerViewPtrHandler implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
    }
}
