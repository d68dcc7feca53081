/*
 * Static helpers that fetch single instances, deferred handles, providers or sets of components
 * from a Firebase ComponentContainer, keyed either by a Qualified value or by a plain class.
 */
package unnamed;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.Set;

public final class ComponentDependencies {
  public static Object getQualified(ComponentContainer componentContainer, Qualified qualified) {
    Provider provider = componentContainer.getProvider(qualified);
    // A missing provider yields null rather than an exception.
    if (provider == null) {
      return null;
    }
    return provider.get();
  }

  /**
   * Class lookups wrap cls with Qualified.unqualified and then use the same container methods as qualified
   * lookups.
   */
  public static Object getByClass(ComponentContainer componentContainer, Class cls) {
    return componentContainer.get(Qualified.unqualified(cls));
  }

  public static Deferred getDeferred(ComponentContainer componentContainer, Class cls) {
    return componentContainer.getDeferred(Qualified.unqualified(cls));
  }

  public static Provider getProvider(ComponentContainer componentContainer, Class cls) {
    return componentContainer.getProvider(Qualified.unqualified(cls));
  }

  public static Set getAllQualified(ComponentContainer componentContainer, Qualified qualified) {
    // Resolves the set provider immediately, so the caller gets the set itself rather than a
    // provider.
    return (Set) componentContainer.setOfProvider(qualified).get();
  }

  public static Set getAll(ComponentContainer componentContainer, Class cls) {
    return componentContainer.setOf(Qualified.unqualified(cls));
  }
}
