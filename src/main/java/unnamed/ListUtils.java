/*
 * Copies an array into a new list that callers cannot modify, rejecting null elements.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ListUtils {
  public static List unmodifiableListOf(Object[] elements) {
    int length = elements.length;
    ArrayList arrayList = new ArrayList(length);
    for (int i = 0; i < length; i++) {
      Object o = elements[i];
      // A single null element throws NullPointerException before any list is returned.
      Objects.requireNonNull(o);
      arrayList.add(o);
    }
    return Collections.unmodifiableList(arrayList);
  }
}
