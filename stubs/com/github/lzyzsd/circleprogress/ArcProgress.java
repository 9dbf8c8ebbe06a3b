// Stand-in for lzyzsd's CircleProgress library ArcProgress: an open arc filled by progress/max,
// with the progress and suffix text in its middle.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {

    private static final float ARC_ANGLE = 288f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress;
    private String suffixText = "%";

    /**
     * Only View reads attrs here; the library also reads its own XML attributes, such as colours,
     * from them.
     */
    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getMax() {
        return max;
    }

    /**
     * Any value is kept, zero included; the library ignores a max that is not positive.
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

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        arcPaint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float start = 270f - ARC_ANGLE / 2;
        arcPaint.setColor(0xFFCCCCCC);
        canvas.drawArc(bounds, start, ARC_ANGLE, false, arcPaint);
        arcPaint.setColor(0xFF4291F1);
        canvas.drawArc(bounds, start, ARC_ANGLE * Math.min(progress, max) / max, false, arcPaint);
        textPaint.setTextSize(getHeight() / 4f);
        canvas.drawText(progress + suffixText, getWidth() / 2f, (getHeight() + textPaint.getTextSize() * 0.7f) / 2, textPaint);
    }
}
