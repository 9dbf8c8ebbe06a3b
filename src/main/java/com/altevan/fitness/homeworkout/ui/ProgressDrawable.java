package com.altevan.fitness.homeworkout.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Workout progress bar: one segment per exercise, each filled by its fraction (0 to 1). The
 * segment of the current exercise has a darker empty part than the others.
 */
public class ProgressDrawable extends Drawable {
    private static final int COLOR_FILLED = 0xFFFF5722;
    private static final int COLOR_EMPTY = 0xFFE0E0E0;
    private static final int COLOR_CURRENT = 0xFFBDBDBD;

    private final int total;
    private final int current;
    private final List<Float> progressValues;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;

    public ProgressDrawable(int total, int current, List<Float> progressValues) {
        this.total = total;
        this.current = current;
        this.progressValues = progressValues;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The gap is at most 4 px and never more than a quarter of a segment.
        float gap = Math.min(4f, bounds.width() / (float) total / 4f);
        float segment = (bounds.width() - gap * (total - 1)) / total;
        for (int i = 0; i < total; i++) {
            float left = bounds.left + i * (segment + gap);
            paint.setColor(i == current ? COLOR_CURRENT : COLOR_EMPTY);
            paint.setAlpha(alpha);
            canvas.drawRect(left, bounds.top, left + segment, bounds.bottom, paint);
            float fraction = progressValues.get(i);
            if (fraction > 0f) {
                paint.setColor(COLOR_FILLED);
                paint.setAlpha(alpha);
                canvas.drawRect(left, bounds.top, left + segment * fraction, bounds.bottom, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
