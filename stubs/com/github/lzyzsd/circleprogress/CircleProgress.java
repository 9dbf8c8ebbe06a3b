// Stand-in for lzyzsd's CircleProgress library CircleProgress: a ring filled by progress/max,
// with the progress number in its middle.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress;

    /**
     * Only View reads attrs here; the library also reads its own XML attributes from them.
     */
    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getMax() {
        return max;
    }

    /**
     * Any value is kept; the library ignores a max that is not positive.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        ringPaint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        ringPaint.setColor(0xFFCCCCCC);
        canvas.drawOval(bounds, ringPaint);
        ringPaint.setColor(0xFF4291F1);
        canvas.drawArc(bounds, -90f, 360f * Math.min(progress, max) / max, false, ringPaint);
        textPaint.setTextSize(getHeight() / 4f);
        canvas.drawText(String.valueOf(progress), getWidth() / 2f, (getHeight() + textPaint.getTextSize() * 0.7f) / 2, textPaint);
    }
}
