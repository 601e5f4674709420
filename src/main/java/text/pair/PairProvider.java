/*
 * Declares a supplier of StringPair, an AutoValue class holding two strings whose generated
 * subclass supplies construction, equals, hashCode and toString. create is visible only in this
 * package, while createSingle is public and builds a pair with no second value.
 */
package text.pair;

import com.google.auto.value.AutoValue;

public interface PairProvider {
  abstract StringPair getPair();

  @AutoValue
  abstract class StringPair {
    static StringPair create(String first, String second) {
      return new AutoValue_PairProvider_StringPair(first, second);
    }

    public static StringPair createSingle(String print) {
      return create(print, null);
    }

    public abstract String first();

    public abstract String second();
  }
}
