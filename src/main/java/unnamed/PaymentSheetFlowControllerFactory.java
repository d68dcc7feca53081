/*
 * Creates Stripe PaymentSheet flow controllers bound to either an activity or a fragment,
 * forwarding both callbacks unchanged to the companion's create overloads.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import com.stripe.android.paymentsheet.PaymentOptionCallback;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PaymentSheetResultCallback;

public final class PaymentSheetFlowControllerFactory {
  static {
    // Reading the companion in the static initializer makes the FlowController class initialize
    // when this class loads.
    PaymentSheet.FlowController.Companion companion = PaymentSheet.FlowController.Companion;
  }

  public static PaymentSheet.FlowController createForActivity(ComponentActivity componentActivity, PaymentOptionCallback paymentOptionCallback, PaymentSheetResultCallback paymentSheetResultCallback) {
    return PaymentSheet.FlowController.Companion.create(componentActivity, paymentOptionCallback, paymentSheetResultCallback);
  }

  /**
   * Same as the activity variant, but the controller is tied to the fragment.
   */
  public static PaymentSheet.FlowController createForFragment(Fragment fragment, PaymentOptionCallback paymentOptionCallback, PaymentSheetResultCallback paymentSheetResultCallback) {
    return PaymentSheet.FlowController.Companion.create(fragment, paymentOptionCallback, paymentSheetResultCallback);
  }
}
