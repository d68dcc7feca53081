/*
 * Draws a 270-degree arc in the theme colour with a 3 dp stroke, and animates it by redrawing
 * itself. While spinning is true, each onDraw advances the start angle and schedules the next
 * frame. spin and stopSpinning only flip that flag and request a redraw.
 */
package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import product.customer.alfa.R;

/**
 * A small spinning arc that shows something loads.
 */
public class ProgressWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    private float angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
        paint.setColor(ContextCompat.getColor(context, R.color.theme_color));
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        // The stroke is centred on the oval's edge, so insetting by the full stroke width keeps it
        // inside the view.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
        if (spinning) {
            // At 12 degrees per 16 ms frame, one turn takes 30 frames, about half a second; the
            // modulo keeps angle in 0..359. After stopSpinning no frame is posted, and the arc
            // stays drawn at its last angle.
            angle = (angle + 12) % 360;
            postInvalidateDelayed(16);
        }
    }
}
