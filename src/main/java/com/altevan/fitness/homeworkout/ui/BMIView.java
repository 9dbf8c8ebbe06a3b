package com.altevan.fitness.homeworkout.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal BMI scale coloured by the WHO bands, with a marker at the current BMI.
 */
public class BMIView extends View {
    /**
     * The WHO bands in kg/m2 (unit 0). valueAt(0) is a band's lower bound and valueAt(1) its upper
     * bound. The first lower and the last upper bound are only the ends of the drawn scale.
     */
    static final Measure[] BANDS = {
            new Measure(0, 0, "Severely underweight", 15f, 16f),
            new Measure(1, 0, "Very underweight", 16f, 17f),
            new Measure(2, 0, "Underweight", 17f, 18.5f),
            new Measure(3, 0, "Healthy weight", 18.5f, 25f),
            new Measure(4, 0, "Overweight", 25f, 30f),
            new Measure(5, 0, "Moderately obese", 30f, 35f),
            new Measure(6, 0, "Severely obese", 35f, 40f),
            new Measure(7, 0, "Very severely obese", 40f, 45f)
    };
    // One colour per band index.
    static final int[] BAND_COLORS = {
            0xFF1565C0, 0xFF1E88E5, 0xFF64B5F6, 0xFF43A047,
            0xFFFDD835, 0xFFFB8C00, 0xFFE53935, 0xFFB71C1C
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path marker = new Path();
    private int unit;
    private float weight;
    private float height;

    public BMIView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The unit code of the values given; 0 means kg and metres, the unit of the bands.
     */
    public void setUnit(int unit) {
        this.unit = unit;
        invalidate();
    }

    /**
     * Weight in kg.
     */
    public void setWeight(float weight) {
        this.weight = weight;
        invalidate();
    }

    /**
     * Height in metres.
     */
    public void setHeight(float height) {
        this.height = height;
        invalidate();
    }

    public float getBmiValue() {
        return weight / (height * height);
    }

    /**
     * The label of the band holding the BMI; a BMI at a bound belongs to the upper band.
     */
    public String getBodyDescription() {
        return bandOf(getBmiValue()).label;
    }

    private Measure bandOf(float bmi) {
        for (Measure band : BANDS) {
            if (bmi < band.valueAt(1)) {
                return band;
            }
        }
        return BANDS[BANDS.length - 1];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float min = BANDS[0].valueAt(0);
        float max = BANDS[BANDS.length - 1].valueAt(1);
        float scale = (right - left) / (max - min);
        // The bar fills the lower 60 % of the height; the marker sits above it.
        float barTop = top + (bottom - top) * 0.4f;
        paint.setStyle(Paint.Style.FILL);
        for (Measure band : BANDS) {
            paint.setColor(BAND_COLORS[band.index]);
            canvas.drawRect(left + (band.valueAt(0) - min) * scale, barTop,
                    left + (band.valueAt(1) - min) * scale, bottom, paint);
        }

        float bmi = Math.max(min, Math.min(max, getBmiValue()));
        float x = left + (bmi - min) * scale;
        float half = (barTop - top) / 2f;
        paint.setColor(0xFF212121);
        marker.reset();
        marker.moveTo(x - half, top);
        marker.lineTo(x + half, top);
        marker.lineTo(x, barTop);
        marker.close();
        canvas.drawPath(marker, paint);
        canvas.drawRect(x - 2f, barTop, x + 2f, bottom, paint);
    }
}
