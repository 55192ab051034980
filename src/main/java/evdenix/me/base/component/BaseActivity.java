package evdenix.me.base.component;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Base of every screen. The layout is set by the generated subclass after onCreate, so nothing
 * here touches the content view.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context context;

    // One toast for the whole screen, so a new message replaces the one showing.
    protected Toast toast;

    // postInMain* and getMainHandler share it, so removeCallbacks reaches posted tasks.
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MaterialDialog loadingDialog;

    // String shown once the screen has finished; 0 means none.
    @StringRes
    private int showResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the generated subclass has bound its views, so a toolbar field is ready.
        initActionBar();
    }

    /**
     * The screens draw their own title in the toolbar layout, so the action bar (if one was set)
     * shows no title of its own.
     */
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    public Context getContext() {
        return this;
    }

    public void toast(@StringRes int resId) {
        toast(getString(resId));
    }

    public void toast(String text) {
        toast.setText(text);
        toast.show();
    }

    public void postInMain(Runnable task) {
        mainHandler.post(task);
    }

    public void postInMainDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void showLoading(boolean cancelable) {
        dismissLoading();
        loadingDialog = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .cancelable(cancelable)
                .show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Sets a message to show when this screen finishes.
     */
    public void setShowResult(@StringRes int resId) {
        showResult = resId;
    }

    @Override
    public void finish() {
        super.finish();
        if (showResult != 0) {
            // The application context keeps the toast alive after this screen is gone.
            Toast.makeText(getApplicationContext(), showResult, Toast.LENGTH_SHORT).show();
            showResult = 0;
        }
    }

    /**
     * Handles the back key. Returns true if it was consumed; the default consumes nothing.
     */
    public boolean onBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!onBack()) {
            super.onBackPressed();
        }
    }
}
