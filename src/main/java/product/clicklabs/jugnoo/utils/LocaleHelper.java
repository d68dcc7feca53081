/*
 * Reads and applies the language saved under default_lang, falling back to the default_lang string
 * resource.
 */
package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import product.customer.alfa.R;

/**
 * The app's language: the "default_lang" setting, applied to a context's resources.
 */
public class LocaleHelper {

    public static String getLanguage(Context context) {
        return Prefs.with(context).getString("default_lang", context.getString(R.string.default_lang));
    }

    public static Context setLocale(Context context, String language) {
        Prefs.with(context).save("default_lang", language);
        // Only the language changes; the country comes from the current default locale.
        // Locale.setDefault affects the whole process. The passed context keeps its old resources,
        // so callers must use the returned context.
        Locale locale = new Locale(language, Locale.getDefault().getCountry());
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
