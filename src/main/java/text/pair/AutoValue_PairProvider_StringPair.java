/*
 * Stores the two strings of a StringPair as given, without checks, and returns them from first()
 * and second(). The class is package-private, so pairs are made within text.pair.
 */
package text.pair;

/**
 * The class AutoValue generates for PairProvider.StringPair, written by hand (the build runs no
 * annotation processor). second may be null (createSingle).
 */
final class AutoValue_PairProvider_StringPair extends PairProvider.StringPair {
  private final String first;
  private final String second;

  AutoValue_PairProvider_StringPair(String first, String second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public String first() {
    return first;
  }

  @Override
  public String second() {
    return second;
  }
}
