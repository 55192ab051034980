// Stand-in for the WheelPicker library (com.aigestudio.wheelpicker): a scrolling wheel of text items.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private List<?> data = new ArrayList<>();
    private int currentPosition;
    private OnItemSelectedListener listener;

    private int visibleItemCount = 7;
    private int itemTextColor = Color.DKGRAY;
    private boolean indicator;
    private int indicatorColor = Color.GRAY;
    private boolean sameWidth;
    private boolean curtain;
    private boolean atmospheric;
    private boolean cyclic;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private boolean dragging;
    private float lastY;
    // Pixels scrolled away from currentPosition; positive moves toward later items.
    private int offset;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    public WheelPicker(Context context) {
        this(context, null);
    }

    /**
     * This stub passes attrs to View but reads none of the wheel_* XML attributes, unlike the
     * library, which takes data, visible item count, colours and the like from them.
     */
    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setData(List<?> data) {
        // A null list becomes an empty one in this stub, unlike the library, which throws
        // NullPointerException.
        this.data = data == null ? new ArrayList<Object>() : data;
        if (currentPosition >= this.data.size()) {
            currentPosition = 0;
        }
        offset = 0;
        scroller.forceFinished(true);
        requestLayout();
        invalidate();
    }

    /** Moves the wheel to the item without reporting it to the listener. */
    public void setSelectedItemPosition(int position) {
        currentPosition = Math.max(0, Math.min(position, data.size() - 1));
        offset = 0;
        scroller.forceFinished(true);
        invalidate();
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setIndicator(boolean hasIndicator) {
        indicator = hasIndicator;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    /** When true all items are taken as wide as the first one while measuring. */
    public void setSameWidth(boolean sameWidth) {
        this.sameWidth = sameWidth;
        requestLayout();
    }

    public void setCurtain(boolean hasCurtain) {
        curtain = hasCurtain;
        invalidate();
    }

    /** When true items fade out toward the top and bottom edges. */
    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
        invalidate();
    }

    public void setItemTextSize(int size) {
        textPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    private int itemHeight() {
        return Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / visibleItemCount);
    }

    private int wrap(int index) {
        int size = data.size();
        return ((index % size) + size) % size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        if (!data.isEmpty()) {
            if (sameWidth) {
                textWidth = textPaint.measureText(String.valueOf(data.get(0)));
            } else {
                for (Object item : data) {
                    textWidth = Math.max(textWidth, textPaint.measureText(String.valueOf(item)));
                }
            }
        }
        // Each row is twice the text size high.
        float rowHeight = textPaint.getTextSize() * 2;
        int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(rowHeight * visibleItemCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float rowTop = centerY - h / 2f;
        float rowBottom = centerY + h / 2f;

        if (curtain) {
            linePaint.setColor(indicatorColor);
            linePaint.setAlpha(0x40);
            canvas.drawRect(0, rowTop, getWidth(), rowBottom, linePaint);
        }
        if (indicator) {
            linePaint.setColor(indicatorColor);
            canvas.drawLine(0, rowTop, getWidth(), rowTop, linePaint);
            canvas.drawLine(0, rowBottom, getWidth(), rowBottom, linePaint);
        }
        if (data.isEmpty()) {
            return;
        }

        int steps = (int) Math.floor((float) offset / h);
        float rest = offset - steps * h;
        float textShift = (textPaint.ascent() + textPaint.descent()) / 2f;
        float halfHeight = Math.max(1f, centerY - getPaddingTop());
        int half = visibleItemCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentPosition + steps + i;
            if (cyclic) {
                index = wrap(index);
            } else if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centerY + i * h - rest;
            textPaint.setColor(itemTextColor);
            if (atmospheric) {
                float fade = 1f - Math.min(1f, Math.abs(y - centerY) / halfHeight);
                textPaint.setAlpha((int) (Color.alpha(itemTextColor) * fade));
            }
            canvas.drawText(String.valueOf(data.get(index)), centerX, y - textShift, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                dragging = true;
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(event);
                offset = clamp(offset + Math.round(lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                scroller.fling(0, offset, 0, velocity, 0, 0, minOffset(), maxOffset());
                postOnAnimation(scrollStep);
                break;
        }
        return true;
    }

    private int minOffset() {
        return cyclic ? Integer.MIN_VALUE / 2 : -currentPosition * itemHeight();
    }

    private int maxOffset() {
        return cyclic ? Integer.MAX_VALUE / 2 : (data.size() - 1 - currentPosition) * itemHeight();
    }

    private int clamp(int value) {
        return Math.max(minOffset(), Math.min(maxOffset(), value));
    }

    /** One animation frame: runs the fling, then snaps to the nearest item and reports it. */
    private void step() {
        if (dragging || data.isEmpty()) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            invalidate();
            postOnAnimation(scrollStep);
            return;
        }
        int h = itemHeight();
        int target = Math.round((float) offset / h) * h;
        if (offset != target) {
            scroller.startScroll(0, offset, 0, target - offset, 200);
            postOnAnimation(scrollStep);
            return;
        }
        int position = cyclic ? wrap(currentPosition + target / h)
                : Math.max(0, Math.min(data.size() - 1, currentPosition + target / h));
        offset = 0;
        invalidate();
        if (position != currentPosition) {
            currentPosition = position;
            if (listener != null) {
                listener.onItemSelected(this, data.get(position), position);
            }
        }
    }
}
