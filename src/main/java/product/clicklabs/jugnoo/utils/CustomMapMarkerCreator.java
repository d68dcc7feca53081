/*
 * Both builders draw onto a new ARGB_8888 bitmap through a Canvas and return it. The drawable
 * version stretches the drawable over the whole bitmap, so its aspect follows the requested dp
 * size; createMarkerBitmapFromResource only forwards to it.
 */
package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Bitmaps for map markers: a drawable at a size in dp, or a short text in a round badge.
 */
public class CustomMapMarkerCreator {

    public static Bitmap createMarkerBitmap(Activity activity, int drawableRes, float widthDp, float heightDp) {
        // Sizes are at least 1 pixel because Bitmap.createBitmap throws on a zero width or height.
        int width = Math.max(1, Utils.dpToPx(activity, widthDp));
        int height = Math.max(1, Utils.dpToPx(activity, heightDp));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Drawable drawable = ContextCompat.getDrawable(activity, drawableRes);
        // A missing drawable still returns a transparent bitmap of the requested size.
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    public static Bitmap createMarkerBitmapFromResource(Activity activity, int drawableRes, float widthDp, float heightDp) {
        return createMarkerBitmap(activity, drawableRes, widthDp, heightDp);
    }

    /** The text (an ETA, say) in a white badge; textSize is in pixels, scale sizes the badge. */
    public static Bitmap createTextMarkerBitmap(Activity activity, String text, float textSize, float scale) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        // The badge is a square of 48 dp times scale, with the white circle filling it edge to
        // edge.
        int size = Math.max(1, (int) (Utils.dpToPx(activity, 48f) * scale));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint badge = new Paint(Paint.ANTI_ALIAS_FLAG);
        badge.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, badge);
        // Subtracting half of ascent plus descent centres the text vertically: with ascent -30 and
        // descent 8 the baseline sits 11 pixels below the middle.
        canvas.drawText(text, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }
}
