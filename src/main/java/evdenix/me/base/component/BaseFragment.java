package evdenix.me.base.component;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the pages hosted by BaseHostActivity. Each page draws its own toolbar from its layout.
 */
public class BaseFragment extends Fragment {

    // Read directly by BaseHostActivity; the overrides of getFragmentIndex return constants, so
    // the field holds the same value from construction on.
    protected float fragmentIndex = getFragmentIndex();

    public BaseActivity getHostActivity() {
        return (BaseActivity) getActivity();
    }

    public void toast(String text) {
        getHostActivity().toast(text);
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Position of the page among its siblings; the host picks the slide direction from it.
     */
    public float getFragmentIndex() {
        return 0;
    }

    /**
     * Called by the host when this page becomes the current one.
     */
    public void customizeActionBar() {
    }

    /**
     * Called by the host when this page stops being the current one.
     */
    public void clearActionBar() {
    }

    /**
     * Handles the back key before the host does. Returns true if it was consumed.
     */
    public boolean onBack() {
        return false;
    }
}
