package unnamed;

import com.google.firebase.FirebaseOptions;

import javax.inject.Named;

public final class FirebaseOptionsUtils {
  /**
   * Binds the options' project id under the name projectId.
   */
  @Named("projectId")
  public static String provideProjectId(FirebaseOptions firebaseOptions) {
    return firebaseOptions.getProjectId();
  }
}
