package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces the screens use. The app ships no font files, so each role maps to a system
 * typeface.
 */
public class Fonts {

    public static Typeface defaultTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}
