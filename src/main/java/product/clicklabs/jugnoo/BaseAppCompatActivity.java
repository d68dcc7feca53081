package product.clicklabs.jugnoo;

import android.content.Context;

import product.clicklabs.jugnoo.utils.LocaleHelper;
import product.clicklabs.jugnoo.utils.typekit.TypekitContextWrapper;

/**
 * Base of the app's AppCompat screens: each screen's context carries the app's language.
 */
public class BaseAppCompatActivity extends BaseFragmentActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        handleAttachBaseContext(newBase);
    }

    /** For screens that override attachBaseContext and still want the app's language. */
    public void handleAttachBaseContext(Context newBase) {
        super.attachBaseContext(TypekitContextWrapper.wrap(LocaleHelper.setLocale(newBase, LocaleHelper.getLanguage(newBase))));
    }
}
