/*
 * Shows a window of an image that can be larger than the view, decoding only the visible region
 * each time the view draws, and lets the user drag that window. setInputStream builds a region
 * decoder and records the image size, then requests layout so onMeasure centres the window, mRect,
 * on the image. Touch events go to the nested MoveGestureDetector, which turns them into
 * focal-point deltas. The listener set up in init shifts mRect by those deltas, clamps it to the
 * image and invalidates. onDraw then decodes exactly mRect and draws it at the view's top-left
 * corner.
 */
package com.evlezo.component.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class LargeImageView extends View {
    /**
     * Shared by every instance; RGB_565 stores two bytes per pixel and no alpha, half the memory
     * of ARGB_8888 for each decoded region.
     */
    private static final BitmapFactory.Options options = new BitmapFactory.Options();

    private MoveGestureDetector mDetector;
    private BitmapRegionDecoder mDecoder;

    /**
     * Visible window in image pixel coordinates: set by onMeasure, moved by the drag listener and
     * read by onDraw.
     */
    private volatile Rect mRect = new Rect();

    private int mImageWidth;
    private int mImageHeight;

    static {
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * This method closes the stream in every case, including when the decoder cannot be created.
     * An IOException is only printed, and the previous decoder and size stay in place; otherwise
     * the previous decoder is recycled.
     */
    public void setInputStream(InputStream ins) {
        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(ins, false);
            if (mDecoder != null) {
                mDecoder.recycle();
            }
            mDecoder = decoder;

            // The decoder has read the whole stream, so the image size is taken from it.
            mImageWidth = mDecoder.getWidth();
            mImageHeight = mDecoder.getHeight();

            // requestLayout leads to onMeasure, which re-centres mRect for the new image size.
            requestLayout();
            invalidate();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public void init() {
        // An axis is scrolled only where the image is larger than the view. Offsets are negated: a
        // finger moving right by 30 pixels gives dx 30 and shifts the window 30 pixels left, so
        // the content follows the finger.
        mDetector = new MoveGestureDetector(getContext(), new MoveGestureDetector.SimpleMoveGestureDetector() {
            @Override
            public boolean onMove(MoveGestureDetector detector) {
                int dx = (int) detector.getMoveX();
                int dy = (int) detector.getMoveY();
                if (mImageWidth > getWidth()) {
                    mRect.offset(-dx, 0);
                    checkWidth();
                    invalidate();
                }

                if (mImageHeight > getHeight()) {
                    mRect.offset(0, -dy);
                    checkHeight();
                    invalidate();
                }
                return true;
            }
        });
    }

    /**
     * Keeps the window inside the image horizontally while keeping its width. With a
     * 2000-pixel-wide image and a 1080-pixel view, a window dragged to right 2100 becomes left
     * 920, right 2000; a window at left -40 becomes left 0, right 1080.
     */
    private void checkWidth() {
        Rect rect = mRect;
        int imgWidth = mImageWidth;
        if (rect.right > imgWidth) {
            rect.right = imgWidth;
            rect.left = imgWidth - getWidth();
        }

        if (rect.left < 0) {
            rect.left = 0;
            rect.right = getWidth();
        }
    }

    /**
     * Vertical counterpart of checkWidth, clamping top and bottom to the image height by the same
     * rules.
     */
    private void checkHeight() {
        Rect rect = mRect;
        int imgHeight = mImageHeight;
        if (rect.bottom > imgHeight) {
            rect.bottom = imgHeight;
            rect.top = imgHeight - getHeight();
        }

        if (rect.top < 0) {
            rect.top = 0;
            rect.bottom = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        // Returning true claims the gesture, so the MOVE and UP events after DOWN keep arriving
        // here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing to draw until an image stream has been set.
        if (mDecoder == null) {
            return;
        }
        // decodeRegion returns a new bitmap the size of mRect, decoded from the source on every
        // draw.
        Bitmap bitmap = mDecoder.decodeRegion(mRect, options);
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int imgWidth = mImageWidth;
        int imgHeight = mImageHeight;
        // Centres a view-sized window on the image. For a 2000 by 1500 image in a 1080 by 800
        // view, left is 1000 - 540 = 460 and top is 750 - 400 = 350, so right is 1540 and bottom
        // is 1150.
        mRect.left = imgWidth / 2 - width / 2;
        mRect.top = imgHeight / 2 - height / 2;
        mRect.right = mRect.left + width;
        mRect.bottom = mRect.top + height;
    }

    /**
     * Turns raw touch events into drag deltas between the averaged pointer positions of successive
     * events. DOWN stores a copy of the event, the first MOVE asks onMoveBegin whether to start,
     * later MOVEs compute a delta and call onMove, and UP or CANCEL calls onMoveEnd and releases
     * the stored events.
     */
    public static class MoveGestureDetector {
        protected Context mContext;
        protected MotionEvent mPreMotionEvent;
        protected MotionEvent mCurrentMotionEvent;
        protected boolean mGestureInProgress;
        private PointF mPrePointer;
        private PointF mCurrentPointer;

        private PointF mDeltaPointer = new PointF();
        private PointF mExtenalPointer = new PointF();

        private OnMoveGestureListener mListenter;

        public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
            mContext = context;
            mListenter = listener;
        }

        public boolean onTouchEvent(MotionEvent event) {
            if (!mGestureInProgress) {
                handleStartProgressEvent(event);
            } else {
                handleInProgressEvent(event);
            }
            return true;
        }

        protected void resetState() {
            if (mPreMotionEvent != null) {
                mPreMotionEvent.recycle();
                mPreMotionEvent = null;
            }
            if (mCurrentMotionEvent != null) {
                mCurrentMotionEvent.recycle();
                mCurrentMotionEvent = null;
            }
            mGestureInProgress = false;
        }

        protected void handleInProgressEvent(MotionEvent event) {
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mListenter.onMoveEnd(this);
                    resetState();
                    break;
                case MotionEvent.ACTION_MOVE:
                    updateStateByEvent(event);
                    boolean updated = mListenter.onMove(this);
                    // The stored event is replaced only when onMove reports the move as consumed,
                    // so the next delta is measured from this event. If onMove returns false, the
                    // old event stays and the deltas keep growing from it. obtain keeps a copy
                    // because the event object passed in may be reused after dispatch.
                    if (updated) {
                        mPreMotionEvent.recycle();
                        mPreMotionEvent = MotionEvent.obtain(event);
                    }
                    break;
            }
        }

        protected void handleStartProgressEvent(MotionEvent event) {
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    resetState();
                    // This copy is the baseline for the first delta, and handleInProgressEvent
                    // recycles it, so a gesture in progress depends on a DOWN having been handled
                    // first.
                    mPreMotionEvent = MotionEvent.obtain(event);
                    updateStateByEvent(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The first MOVE after DOWN only decides whether the gesture starts; it
                    // produces no delta and no onMove call.
                    mGestureInProgress = mListenter.onMoveBegin(this);
                    break;
            }
        }

        protected void updateStateByEvent(MotionEvent currentEvent) {
            final MotionEvent previousEvent = mPreMotionEvent;

            mPrePointer = caculateFocalPointer(previousEvent);
            mCurrentPointer = caculateFocalPointer(currentEvent);

            // Adding or lifting a finger shifts the averaged point without any real drag, so a
            // move whose pointer count differs from the previous event reports a delta of zero.
            boolean skipThisMoveEvent = previousEvent.getPointerCount() != currentEvent.getPointerCount();
            mExtenalPointer.x = skipThisMoveEvent ? 0 : mCurrentPointer.x - mPrePointer.x;
            mExtenalPointer.y = skipThisMoveEvent ? 0 : mCurrentPointer.y - mPrePointer.y;
        }

        /**
         * Averages the positions of all pointers; with fingers at x 100 and x 300 the focal x is
         * 200.
         */
        private PointF caculateFocalPointer(MotionEvent event) {
            final int pointerCount = event.getPointerCount();
            float x = 0;
            float y = 0;

            for (int i = 0; i < pointerCount; ++i) {
                x += event.getX(i);
                y += event.getY(i);
            }

            x = x / pointerCount;
            y = y / pointerCount;
            return new PointF(x, y);
        }

        public float getMoveX() {
            return mExtenalPointer.x;
        }

        public float getMoveY() {
            return mExtenalPointer.y;
        }

        public interface OnMoveGestureListener {
            boolean onMoveBegin(MoveGestureDetector detector);

            boolean onMove(MoveGestureDetector detector);

            void onMoveEnd(MoveGestureDetector detector);
        }

        /**
         * Default listener that begins every gesture but, unless overridden, reports each move as
         * not consumed.
         */
        public static class SimpleMoveGestureDetector implements OnMoveGestureListener {
            @Override
            public boolean onMoveBegin(MoveGestureDetector detector) {
                return true;
            }

            @Override
            public boolean onMove(MoveGestureDetector detector) {
                return false;
            }

            @Override
            public void onMoveEnd(MoveGestureDetector detector) {

            }
        }
    }
}
