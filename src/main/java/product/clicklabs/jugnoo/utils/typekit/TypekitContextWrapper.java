/*
 * wrap returns a plain ContextWrapper around the given context that adds no behaviour, so every
 * call goes straight to base.
 */
package product.clicklabs.jugnoo.utils.typekit;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Wraps a screen's context for its fonts. The app ships no font files, so the views keep the
 * system typefaces that Fonts gives.
 */
public class TypekitContextWrapper {

    public static Context wrap(Context base) {
        return new ContextWrapper(base);
    }
}
