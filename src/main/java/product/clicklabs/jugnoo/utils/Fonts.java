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

    /** The typefaces of screens that set them without a context. */
    public static final Typeface primaryTypeface = Typeface.DEFAULT;
    public static final Typeface secondaryTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

    public static Typeface primaryTypeface(Context context) {
        return primaryTypeface;
    }

    public static Typeface secondaryTypeface(Context context) {
        return secondaryTypeface;
    }

    public static Typeface headerFont(Context context) {
        return headingTypeface(context);
    }

    public static Typeface valueFont(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface buttonFont(Context context) {
        return headingTypeface(context);
    }

    public static Typeface mavenMedium(Context context) {
        return headingTypeface(context);
    }

    public static Typeface getTitleTypeface(Context context) {
        return headingTypeface(context);
    }

    public static Typeface regularTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface appTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface defaultFont(Context context) {
        return Typeface.DEFAULT;
    }
}
