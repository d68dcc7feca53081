package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces the screens use, under the names their roles go by. The app ships no font
 * files, so each role maps to a system typeface: regular, light or medium.
 */
public class Fonts {

    public static Typeface defaultTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface primaryFont(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface defaultFont(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getDefaultFont(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface primaryTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getAppTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface appTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface regular(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface regularFont(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface regularTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getRegularTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface primary(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface bodyFont(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface bodyTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface messageTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface labelFont(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface shareLabelFont(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface valueFont(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface mainFont(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface alternateFont(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface buttonTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getTitleTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface secondaryFont(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface secondaryTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface secondary(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface light(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface headingTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface headerFont(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface headingFont(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface titleTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface titleFont(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface emphasisFont(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface buttonFont(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface medium(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface mediumFont(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface mavenMedium(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface dropNameTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }
}
