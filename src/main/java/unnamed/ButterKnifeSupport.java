package unnamed;

import butterknife.Unbinder;

public final class ButterKnifeSupport {
  static {
    // Reading Unbinder.EMPTY forces Unbinder to initialize when this class loads.
    Unbinder unbinder = Unbinder.EMPTY;
  }

  // Empty on purpose; calling it only triggers the static initializer above.
  public static void init() {
  }
}
