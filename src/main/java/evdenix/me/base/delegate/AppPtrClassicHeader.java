/*
 * Drives the header's two text lines from the callbacks PtrFrameLayout sends through PtrUIHandler.
 * A pull begins with onUIRefreshPrepare, which shows the pull text and the age of the last
 * refresh. onUIPositionChange swaps the pull and release texts as the pull crosses the refresh
 * line. onUIRefreshBegin and onUIRefreshComplete show their texts, and the latter records the time
 * that later feeds the age line. The setters should be called before the first pull, because every
 * resource id left unset stays 0, which names no resource.
 */
package evdenix.me.base.delegate;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh header: a status line that follows the pull (pull down, release to refresh,
 * refreshing, refresh complete) and, once a refresh has completed, a line telling how long ago
 * that was. All texts come from the string resources given to the setters.
 */
public class AppPtrClassicHeader extends LinearLayout implements PtrUIHandler {
    private final TextView titleView;
    private final TextView lastUpdateView;

    private int pullDownTextRes;
    private int pullDownToRefreshTextRes;
    private int releaseToRefreshTextRes;
    private int refreshingTextRes;
    private int refreshCompleteTextRes;
    private int lastUpdateTextRes;
    private int hoursAgoTextRes;
    private int minutesAgoTextRes;
    private int secondsAgoTextRes;

    /** When the last refresh completed, or -1 before the first one. */
    private long lastUpdateTime = -1;

    public AppPtrClassicHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 12 density-independent pixels become real pixels. At density 2.0 this gives 24, and the
        // int cast truncates, so 1.33 gives 15.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        titleView = new TextView(context);
        lastUpdateView = new TextView(context);
        // The age line stays hidden until showLastUpdate has a time to show.
        lastUpdateView.setVisibility(GONE);
        addView(titleView);
        addView(lastUpdateView);
    }

    /**
     * Each setter returns this, so a header can be set up in one chained expression.
     */
    public AppPtrClassicHeader setPullDownTextRes(int resId) {
        pullDownTextRes = resId;
        return this;
    }

    public AppPtrClassicHeader setPullDownToRefreshTextRes(int resId) {
        pullDownToRefreshTextRes = resId;
        return this;
    }

    public AppPtrClassicHeader setReleaseToRefreshTextRes(int resId) {
        releaseToRefreshTextRes = resId;
        return this;
    }

    public AppPtrClassicHeader setRefreshingTextRes(int resId) {
        refreshingTextRes = resId;
        return this;
    }

    public AppPtrClassicHeader setRefreshCompleteTextRes(int resId) {
        refreshCompleteTextRes = resId;
        return this;
    }

    public AppPtrClassicHeader setLastUpdateTextRes(int resId) {
        lastUpdateTextRes = resId;
        return this;
    }

    public AppPtrClassicHeader setHoursAgoTextRes(int resId) {
        hoursAgoTextRes = resId;
        return this;
    }

    public AppPtrClassicHeader setMinutesAgoTextRes(int resId) {
        minutesAgoTextRes = resId;
        return this;
    }

    public AppPtrClassicHeader setSecondsAgoTextRes(int resId) {
        secondsAgoTextRes = resId;
        return this;
    }

    /** The "pull down" text; in pull-to-refresh mode the frame refreshes without a release. */
    private int pullDownText(PtrFrameLayout frame) {
        return frame.isPullToRefresh() ? pullDownToRefreshTextRes : pullDownTextRes;
    }

    private void showLastUpdate() {
        // Until a refresh has completed there is no age to show.
        if (lastUpdateTime < 0) {
            lastUpdateView.setVisibility(GONE);
            return;
        }
        // Whole seconds since the last completion, rounded down by integer division. For example,
        // 150 s becomes 150 / 60 = 2 with the minutes text, and 4500 s becomes 4500 / 3600 = 1
        // with the hours text.
        long seconds = (System.currentTimeMillis() - lastUpdateTime) / 1000;
        // The label comes first. The number and its unit are appended right after it, with no
        // separator added here.
        StringBuilder text = new StringBuilder(getContext().getString(lastUpdateTextRes));
        if (seconds < 60) {
            text.append(seconds).append(getContext().getString(secondsAgoTextRes));
        } else if (seconds < 3600) {
            text.append(seconds / 60).append(getContext().getString(minutesAgoTextRes));
        } else {
            text.append(seconds / 3600).append(getContext().getString(hoursAgoTextRes));
        }
        lastUpdateView.setText(text);
        lastUpdateView.setVisibility(VISIBLE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // The age line is hidden once the header returns to rest, and the next pull recomputes it.
        lastUpdateView.setVisibility(GONE);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        titleView.setText(pullDownText(frame));
        showLastUpdate();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // The age line is hidden while the refresh runs, so only the refreshing text shows.
        titleView.setText(refreshingTextRes);
        lastUpdateView.setVisibility(GONE);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        titleView.setText(refreshCompleteTextRes);
        // Only the time is stored here. The age line picks it up at the next onUIRefreshPrepare.
        lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // Only a pull that the finger still holds in the prepare state changes the text.
        // Pull-to-refresh mode has no release step, so its text stays as onUIRefreshPrepare set
        // it.
        if (status != PtrFrameLayout.PTR_STATUS_PREPARE || !isUnderTouch || frame.isPullToRefresh())
            return;
        // The text changes only when the pull crosses the refresh line, in either direction.
        int offset = indicator.getOffsetToRefresh();
        int current = indicator.getCurrentPosY();
        int last = indicator.getLastPosY();
        // With an offset of 100, moving from 90 to 110 shows the release text, going back from 110
        // to 95 restores the pull text, and moving from 110 to 120 changes nothing.
        if (last < offset && current >= offset) {
            titleView.setText(releaseToRefreshTextRes);
        } else if (last >= offset && current < offset) {
            titleView.setText(pullDownText(frame));
        }
    }
}
