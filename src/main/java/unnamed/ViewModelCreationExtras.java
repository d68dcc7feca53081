package unnamed;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class ViewModelCreationExtras {
  /**
   * Returns the shared CreationExtras.Empty instance for every holder.
   */
  public static CreationExtras defaultCreationExtras(HasDefaultViewModelProviderFactory hasDefaultViewModelProviderFactory) {
    return CreationExtras.Empty.INSTANCE;
  }
}
