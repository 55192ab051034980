// Stand-in for the android-verticalseekbar library (com.h6ah4i.android.widget.verticalseekbar): a seek bar
// turned upright, minimum at the bottom.
package com.h6ah4i.android.widget.verticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * The bar is laid out and drawn as a horizontal seek bar of swapped width and height, turned by
 * -90 degrees; touches along the height set the progress and reach the listener as user changes.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    private OnSeekBarChangeListener listener;
    private boolean tracking;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb was placed along the real width; place it again along the height.
        if (getWidth() > 0) {
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    }

    @Override
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener l) {
        listener = l;
        // Progress set while a finger tracks the bar is reported as coming from the user.
        super.setOnSeekBarChangeListener(l == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                l.onProgressChanged(seekBar, progress, fromUser || tracking);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                l.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                l.onStopTrackingTouch(seekBar);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                tracking = true;
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    trackTouch(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) {
                    break;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    trackTouch(event);
                }
                tracking = false;
                setPressed(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    private void trackTouch(MotionEvent event) {
        // In the turned bar the left padding lies at the bottom and the right padding at the top.
        int length = getHeight() - getPaddingLeft() - getPaddingRight();
        float along = getHeight() - getPaddingLeft() - event.getY();
        float scale = length > 0 ? Math.max(0f, Math.min(1f, along / length)) : 0f;
        setProgress(Math.round(scale * getMax()));
    }
}
