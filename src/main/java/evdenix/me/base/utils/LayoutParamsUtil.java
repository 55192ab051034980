package evdenix.me.base.utils;

import android.view.ViewGroup;

public class LayoutParamsUtil {

    /**
     * Changes the height of the given params and returns them, for use in setLayoutParams.
     */
    public static ViewGroup.LayoutParams setHeight(ViewGroup.LayoutParams params, int height) {
        params.height = height;
        return params;
    }
}
