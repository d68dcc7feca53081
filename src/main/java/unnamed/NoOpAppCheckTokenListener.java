/*
 * Implements AppCheckTokenListener with no members of its own.
 */
package unnamed;

import com.google.firebase.appcheck.interop.AppCheckTokenListener;

public final class NoOpAppCheckTokenListener implements AppCheckTokenListener {
}
