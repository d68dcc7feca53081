/*
 * Callable whose call returns FacebookSdk.d(null); the callback passed to the constructor is not
 * stored.
 */
package unnamed;

import com.facebook.FacebookSdk;

import java.util.concurrent.Callable;

public final class FacebookInitializeCallable implements Callable {
  public FacebookInitializeCallable(FacebookSdk.InitializeCallback initializeCallback) {
  }

  @Override
  public final Object call() {
    return FacebookSdk.d(null);
  }
}
