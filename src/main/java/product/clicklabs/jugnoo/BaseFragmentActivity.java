/*
 * The base activity directly above AppCompatActivity. Its one shared action opens the support
 * SDK's chat on the channel id held in Data, which starts empty until something sets it.
 */
package product.clicklabs.jugnoo;

import androidx.appcompat.app.AppCompatActivity;

import com.sydedex.HippoConfig;

/**
 * Base of the app's fragment screens (and, through BaseAppCompatActivity, of its AppCompat
 * screens): what every such screen can open, such as the support help.
 */
public class BaseFragmentActivity extends AppCompatActivity {

    /** The support SDK's help for the app's support channel. */
    public void openNeedHelp() {
        HippoConfig.getInstance().openChat(this, Data.getSupportChannelId());
    }
}
