// Stand-in for the WaveView library (com.gelitenight.waveview): a view drawing two sine waves in a circle or square.
package com.gelitenight.waveview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {

    public enum ShapeType {
        CIRCLE,
        SQUARE
    }

    // The water line sits at half the height; one wave length spans the view's width.
    private static final float WATER_LEVEL_RATIO = 0.5f;

    private ShapeType shapeType = ShapeType.SQUARE;
    private int behindWaveColor = 0x28FFFFFF;
    private int frontWaveColor = 0x3CFFFFFF;
    private boolean showWave;
    private float waveShiftRatio;
    private float amplitudeRatio = 0.05f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        this.behindWaveColor = behindWaveColor;
        this.frontWaveColor = frontWaveColor;
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    /** Horizontal shift of the waves, as a fraction of the wave length (0..1 is one full shift). */
    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public float getAmplitudeRatio() {
        return amplitudeRatio;
    }

    /** Wave amplitude as a fraction of the view's height. */
    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (!showWave || width == 0 || height == 0) {
            return;
        }
        canvas.save();
        if (shapeType == ShapeType.CIRCLE) {
            clipPath.reset();
            clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        // The behind wave runs a quarter wave length ahead of the front one.
        drawWave(canvas, width, height, behindWaveColor, waveShiftRatio + 0.25f);
        drawWave(canvas, width, height, frontWaveColor, waveShiftRatio);
        canvas.restore();
    }

    private void drawWave(Canvas canvas, int width, int height, int color, float shift) {
        float level = height * WATER_LEVEL_RATIO;
        float amplitude = height * amplitudeRatio;
        wavePath.reset();
        wavePath.moveTo(0, height);
        for (int x = 0; x <= width; x += 4) {
            wavePath.lineTo(x, waveY(x, width, level, amplitude, shift));
        }
        wavePath.lineTo(width, waveY(width, width, level, amplitude, shift));
        wavePath.lineTo(width, height);
        wavePath.close();
        paint.setColor(color);
        canvas.drawPath(wavePath, paint);
    }

    private static float waveY(float x, int width, float level, float amplitude, float shift) {
        return level + amplitude * (float) Math.sin(2 * Math.PI * (x / width - shift));
    }
}
