/*
 * A touch-driven color wheel that draws a disk image scaled into the padded content area, with an
 * on and an off variant. A press on the ring starts a task that reports the color under the finger
 * every 150 ms; lifting the finger stops it and reports the final color. A quick tap inside the
 * center circle toggles the on/off state and swaps the disk image. onMeasure must run before
 * drawing or hit testing, because it sets the size, radii and origin that getGradual, getDistance
 * and getPickColor all depend on.
 */
package com.evlezo.component.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import me.evdenix.medionled.R;

/**
 * 1，色盘使用drawable资源绘制 2，处理了view的padding，在xml中可以设置
 * 3，ColorPickerView中的图片资源都在构造函数中完成初始化
 */
public class ColorPickerView extends View {

    private final static String TAG = "ColorPickerView";
    /**
     * Used both as the repeat period in milliseconds and as the pixel tolerance for a center tap.
     */
    private final static int PICK_INTEVAL = 150;
    /**
     * For a disk radius of 300 the center circle has radius 94.5; touches inside it count as the
     * center button.
     */
    private static final float INNER_RADIUS_RATIO = 0.315f;
    /**
     * Disk images scaled to the content area, created on first use and discarded on detach.
     */
    private Bitmap mGradualChangeBitmapOn;
    private Bitmap mGradualChangeBitmapOff;
    private Paint mPaint;
    private int mWidth;
    private int mHeight;
    private Context mContext;

    private Handler mHandler;

    private Bitmap diskBitmapOff;
    private Bitmap diskBitmapOn;
    private Bitmap pickerBitmap;
    private int leftPadding = 0;
    private int topPadding = 0;
    private int rightPadding = 0;
    private int bottomPadding = 0;
    /**
     * Last accepted ring position; (0, 0) means no pick yet, and onDraw hides the marker in that
     * case.
     */
    private float tempX = 0, tempY = 0;
    /**
     * Position and time of a press in the center, compared on lift to decide whether it was a tap.
     */
    private float downX = 0, downY = 0;
    private long downTime = 0;
    private float pickerRadius;
    private int diskWidth;
    private int diskHeight;
    private float diskRadius;
    private float innerRadius;
    private int originX;
    private int originY;
    private boolean isON = true;
    private boolean clickAtCenter = false;
    /**
     * Set once a center press moves out of the center circle, which cancels the toggle on lift.
     */
    private boolean centerClickAbort = false;
    // 定时发送当前选中的颜色
    private final Runnable updateColorTask = new Runnable() {
        @Override
        public void run() {
            if (callback != null && isInDiskArea(getDistance(tempX, tempY)))
            // 如果选中点在颜色圈中才会处理
            {
                callback.onColorChanged(getPickColor(tempX, tempY));
                Log.i(TAG, "发送更新颜色");
            }
            // Rescheduling happens even without a callback, so only removeCallbacks ends the loop.
            mHandler.postDelayed(updateColorTask, PICK_INTEVAL);
        }
    };
    private Callback callback;

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attr) {
        super(context, attr);
        this.mContext = context;
        // Padding is captured once here; all later geometry uses these copies.
        init();
    }

    private void init() {
        leftPadding = getPaddingLeft();
        topPadding = getPaddingTop();
        rightPadding = getPaddingRight();
        bottomPadding = getPaddingBottom();
        diskBitmapOff = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_colorpicker_disk_off);
        diskBitmapOn = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_colorpicker_disk_on);
        // The off disk's size is the fallback measured size when the parent does not fix the
        // dimensions.
        diskWidth = diskBitmapOff.getWidth();
        diskHeight = diskBitmapOff.getHeight();
        mPaint = new Paint();
        pickerBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.ic_colorpicker_picker);
        // The halving is integer division before the float conversion: a width of 41 gives 20.
        pickerRadius = pickerBitmap.getWidth() / 2;
        mHandler = new Handler();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The disk is stretched into the rectangle inside the padding, matching the bitmap size
        // getGradual creates.
        canvas.drawBitmap(
                getGradual(isON),
                null,
                new Rect(leftPadding, topPadding, mWidth - rightPadding, mHeight
                        - bottomPadding), mPaint);
        // The picker marker is drawn centered on the last ring position.
        if (tempX != 0 || tempY != 0)
            try {
                canvas.drawBitmap(pickerBitmap, tempX - pickerRadius, tempY
                        - pickerRadius, mPaint);
            } catch (Exception e) {
            }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
        } else {
            mWidth = diskWidth;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        } else {
            mHeight = diskHeight;
        }
        // The radius comes from the width only, and the origin uses it on both axes. Example:
        // width 600 with no padding gives radius 300, inner radius 94.5, origin (300, 300).
        diskRadius = (mWidth - leftPadding - rightPadding) / 2;
        innerRadius = diskRadius * INNER_RADIUS_RATIO;
        originX = (int) (leftPadding + diskRadius);
        originY = (int) (topPadding + diskRadius);
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // One distance from the origin decides which area the touch is in for every action.
        double distance = getDistance(x, y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 按下屏幕时，只需要判断，点下去的位置是不是有效区域，如果是，才需要执行
                // A center press only records state for tap detection; a ring press stores the
                // point and starts the repeating task at once. A press outside both areas does
                // nothing.
                if (isCenterArea(distance)) {
                    downX = x;
                    downY = y;
                    clickAtCenter = true;
                    centerClickAbort = false;
                    downTime = event.getEventTime();
                } else {
                    if (isInDiskArea(distance)) {
                        tempX = x;
                        tempY = y;
                        clickAtCenter = false;
                        mHandler.post(updateColorTask);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:// 在环的位置接受滑动事件时，才更新颜色
                // 或如果在中心位置点下的
                if (clickAtCenter) {
                    if (!isCenterArea(distance)) {
                        // 离开中心位置，变成拖动操作
                        centerClickAbort = true;
                    }
                } else if (isInDiskArea(distance)) {
                    // 移动时，位置只要落在有效区域中，就更新位置
                    tempX = x;
                    tempY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Stopping the task first means no periodic update can follow the final pick.
                mHandler.removeCallbacks(updateColorTask);
                if (clickAtCenter) {
                    // The state flips only for a tap that stayed in the center and passed the
                    // distance and time test.
                    if (!centerClickAbort && detectClickEvent(event)) {
                        // 执行了点击效果
                        isON = !isON;
                        if (callback != null)
                            callback.onCenterClick(isON);
                    }
                } else if (callback != null) {
                    callback.onColorPicked(getPickColor(tempX, tempY));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken over by a parent ends here without a pick.
                mHandler.removeCallbacks(updateColorTask);
                break;
        }
        // Every event triggers a redraw, and returning true keeps the rest of the gesture coming
        // to this view.
        invalidate();
        return true;
    }

    /**
     * 颜色选择的回调
     */
    public interface Callback {
        /**
         * onColorChanged fires repeatedly while a finger rests on the ring; onCenterClick receives
         * the state after the toggle.
         */
        public void onColorPicked(int color);//仅在触摸结束之后会调用

        public void onCenterClick(boolean isOn);

        public void onColorChanged(int color);//每隔一段时间调用一次
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The picker recycled at an earlier detach is decoded again for the next draw.
        if (pickerBitmap.isRecycled())
            pickerBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.ic_colorpicker_picker);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the task keeps it from reposting itself after the view leaves the window.
        mHandler.removeCallbacks(updateColorTask);
        // The scaled disks are dropped as well, so getGradual makes them again after a re-attach.
        if (mGradualChangeBitmapOn != null
                && !mGradualChangeBitmapOn.isRecycled())
            mGradualChangeBitmapOn.recycle();
        mGradualChangeBitmapOn = null;
        if (mGradualChangeBitmapOff != null
                && !mGradualChangeBitmapOff.isRecycled())
            mGradualChangeBitmapOff.recycle();
        mGradualChangeBitmapOff = null;
        if (pickerBitmap != null && !pickerBitmap.isRecycled())
            pickerBitmap.recycle();
        super.onDetachedFromWindow();
    }

    /**
     * Builds and caches an ARGB_4444 copy of the chosen disk at the content size, so each bitmap
     * pixel lines up with one view pixel inside the padding. getPickColor relies on that match to
     * read colors directly.
     */
    private Bitmap getGradual(boolean isOn) {
        if (isOn) {
            if (mGradualChangeBitmapOn == null) {
                int width = mWidth - leftPadding - rightPadding;
                int height = mHeight - topPadding - bottomPadding;
                mGradualChangeBitmapOn = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_4444);
                Canvas c = new Canvas(mGradualChangeBitmapOn);
                c.drawBitmap(diskBitmapOn, null, new Rect(0, 0, width, height),
                        mPaint);
            }
            return mGradualChangeBitmapOn;
        } else {
            if (mGradualChangeBitmapOff == null) {
                int width = mWidth - leftPadding - rightPadding;
                int height = mHeight - topPadding - bottomPadding;
                mGradualChangeBitmapOff = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_4444);
                Canvas c = new Canvas(mGradualChangeBitmapOff);
                c.drawBitmap(diskBitmapOff, null,
                        new Rect(0, 0, width, height), mPaint);
            }
            return mGradualChangeBitmapOff;
        }
    }

    // 得到触摸位置到中心点的距离
    private double getDistance(float x, float y) {
        // Plain Euclidean distance from the touch to the disk origin.
        return Math.sqrt(Math.pow(x - originX, 2) + Math.pow(y - originY, 2));
    }

    // 触摸点是否在触摸区域
    private boolean isInDiskArea(double distance) {
        // A point exactly at innerRadius counts as center, and one exactly at diskRadius still
        // counts as ring.
        return distance > innerRadius && distance <= diskRadius;
    }

    // 触摸点是否在中心区域
    private boolean isCenterArea(double distance) {
        return distance <= innerRadius;
    }

    private int getPickColor(float x, float y) {
        // 坐标限制在色盘图片范围内
        Bitmap bitmap = getGradual(isON);
        // View coordinates are shifted into bitmap coordinates and clamped to the edges: x = -5
        // becomes 0, and x beyond the width becomes width - 1.
        int picX = (int) x - leftPadding;
        int picY = (int) y - topPadding;
        if (picX < 0) {
            picX = 0;
        }
        if (picY < 0) {
            picY = 0;
        }
        if (picX >= bitmap.getWidth()) {
            picX = bitmap.getWidth() - 1;
        }
        if (picY >= bitmap.getHeight()) {
            picY = bitmap.getHeight() - 1;
        }
        return bitmap.getPixel(picX, picY);
    }


    /**
     * A tap means the lift is under 150 px from the press on each axis and within 250 ms. Example:
     * press at (300, 300) at 1000 ms, lift at (310, 305) at 1200 ms is a tap; lifting at 1300 ms
     * is not.
     */
    protected boolean detectClickEvent(MotionEvent event) {
        int xDeviation = (int) Math.abs(downX - event.getX());
        int yDeviation = (int) Math.abs(downY - event.getY());
        long timeDeviation = event.getEventTime() - downTime;
        return xDeviation < PICK_INTEVAL && yDeviation < PICK_INTEVAL
                && timeDeviation < 250;
    }

    public boolean isON() {
        return isON;
    }

    /**
     * Only the state changes here; the other disk image appears on the next redraw.
     */
    public void setON(boolean isON) {
        this.isON = isON;
    }

}
