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

    public static Typeface primaryFont(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface secondaryFont(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface headingTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface messageTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    /** The name on a drop stop of a carpool ride. */
    public static Typeface dropNameTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }
}
