package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import product.clicklabs.jugnoo.AccessTokenGenerator;
import product.clicklabs.jugnoo.BaseAppCompatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.customer.alfa.R;

/**
 * The signed-in user's home screen.
 */
public class HomeActivity extends BaseAppCompatActivity {

    /** Set while a home screen is alive; pushes and links hand over to it. */
    public static Handler interruptHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Data.userData == null) {
            startActivity(new Intent(this, SplashNewActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        interruptHandler = new Handler(Looper.getMainLooper());
        ((TextView) findViewById(R.id.tvGreeting)).setText(getString(R.string.home_screen_tv_greeting, Data.userData.userName));
    }

    @Override
    protected void onResume() {
        super.onResume();
        validateAccessToken(this);
    }

    @Override
    protected void onDestroy() {
        interruptHandler = null;
        super.onDestroy();
    }

    /**
     * A screen of a signed-in session checks that the saved session is still the one it runs
     * with; when the user signed out meanwhile, it goes back to the splash screen.
     */
    public static void validateAccessToken(Activity activity) {
        if (Data.userData != null
                && !Data.userData.accessToken.equals(AccessTokenGenerator.getAccessTokenPair(activity).first)) {
            Data.userData = null;
            activity.startActivity(new Intent(activity, SplashNewActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            activity.finish();
        }
    }

    /** The device's last known position, as the screens that follow it last saw it. */
    public static android.location.Location lastKnownLocation;
}
