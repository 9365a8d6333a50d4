/* Stand-in for the gauge widget, which no registry serves: a plain dial, 0 to 100 Mbps, whose needle
   and text show the target value. */
package io.sule.gaugelibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class GaugeView extends View {
    private static final float MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value;

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTargetValue(float value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 20);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, r, paint);

        // The needle sweeps 270 degrees clockwise from the lower left.
        double angle = Math.toRadians(135 + 270 * Math.min(value, MAX) / MAX);
        paint.setColor(Color.RED);
        canvas.drawLine(cx, cy, cx + r * (float) Math.cos(angle), cy + r * (float) Math.sin(angle), paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(r / 4);
        canvas.drawText(String.format(Locale.US, "%.2f Mbps", value), cx, cy + r / 2, paint);
    }
}
