/*
 * The constructor measures the screen, works out the horizontal and vertical factors, and scales
 * the root and every view below it at once. The factors are static, so the latest constructor call
 * sets them for the whole process, and scaleView, scale, scaleX and scaleY all read them.
 */
package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales a layout designed for a fixed screen (designHeight x designWidth pixels) to the
 * device's screen: sizes, margins, paddings and text sizes are multiplied by the screen's ratio.
 */
public class ASSL {

    private static float xScale = 1f, yScale = 1f;

    public ASSL(Activity activity, View root, int designHeight, int designWidth, boolean keepAspect) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Example: a 1080-pixel-wide screen with a design width of 720 gives xScale 1.5.
        xScale = (float) metrics.widthPixels / designWidth;
        yScale = (float) metrics.heightPixels / designHeight;
        if (keepAspect) {
            // With keepAspect both factors become the smaller one, so a square in the design stays
            // square.
            xScale = yScale = Math.min(xScale, yScale);
        }
        scaleView(root);
    }

    public static float yScale() {
        return yScale;
    }

    /** The one factor of sizes that must keep their shape: the smaller of the two. */
    public static float scale() {
        return Math.min(xScale, yScale);
    }

    public static void scaleView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Only positive sizes are scaled, which leaves the negative constants MATCH_PARENT and
            // WRAP_CONTENT as they are.
            if (params.width > 0) params.width = (int) (params.width * xScale);
            if (params.height > 0) params.height = (int) (params.height * yScale);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins((int) (margins.leftMargin * xScale), (int) (margins.topMargin * yScale),
                        (int) (margins.rightMargin * xScale), (int) (margins.bottomMargin * yScale));
            }
        }
        view.setPadding((int) (view.getPaddingLeft() * xScale), (int) (view.getPaddingTop() * yScale),
                (int) (view.getPaddingRight() * xScale), (int) (view.getPaddingBottom() * yScale));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text uses the smaller factor so glyphs keep their shape; getTextSize is in pixels,
            // hence COMPLEX_UNIT_PX.
            text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * Math.min(xScale, yScale));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleView(group.getChildAt(i));
            }
        }
    }

    public static float scaleX() {
        return xScale;
    }

    public static float scaleY() {
        return yScale;
    }
}
