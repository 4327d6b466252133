// Stand-in for the library's array helper.
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class ja {
  public static <T> List<T> C(T[] array) {
    return Arrays.asList(array);
  }
}
