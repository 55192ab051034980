package evdenix.me.base.widget;

import android.content.Context;
import android.support.annotation.MenuRes;
import android.view.View;
import android.widget.PopupMenu;

/**
 * Chained setup of a PopupMenu anchored to a view.
 */
public class PopupMenuBuilder {

    private final PopupMenu popupMenu;

    public PopupMenuBuilder(Context context, View anchor) {
        popupMenu = new PopupMenu(context, anchor);
    }

    public PopupMenuBuilder inflate(@MenuRes int menuRes) {
        popupMenu.inflate(menuRes);
        return this;
    }

    public PopupMenuBuilder setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
        popupMenu.setOnMenuItemClickListener(listener);
        return this;
    }

    public void show() {
        popupMenu.show();
    }
}
