/*
 * Groups up to two DataCharacter values with a FinderPattern and a flag. equals and hashCode
 * compare the characters and the pattern, treating null fields as equal to each other.
 */
package app.barcode;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

final class SegmentPair {

  private final DataCharacter first;
  /**
   * May be null; hasNoSecond reports this, and BitListEncoder.buildBits leaves the missing value
   * out of its bit count.
   */
  private final DataCharacter second;
  private final FinderPattern finderPattern;
  /**
   * Not read by equals, hashCode or toString, so pairs that differ only here compare equal.
   */
  private final boolean flag;

  SegmentPair(DataCharacter first, DataCharacter second, FinderPattern finderPattern, boolean flag) {
    this.first = first;
    this.second = second;
    this.finderPattern = finderPattern;
    this.flag = flag;
  }

  private static boolean equalsNullSafe(Object p1, Object p2) {
    return p1 == null ? p2 == null : p1.equals(p2);
  }

  private static int hashOrZero(Object o) {
    return o == null ? 0 : o.hashCode();
  }

  FinderPattern getFinderPattern() {
    return finderPattern;
  }

  DataCharacter getFirst() {
    return first;
  }

  DataCharacter getSecond() {
    return second;
  }


  @Override
  public boolean equals(Object o) {
    if (!(o instanceof SegmentPair)) {
      return false;
    }
    SegmentPair other = (SegmentPair) o;
    return equalsNullSafe(first, other.first) &&
        equalsNullSafe(second, other.second) &&
        equalsNullSafe(finderPattern, other.finderPattern);
  }

  public boolean hasNoSecond() {
    return second == null;
  }
  @Override
  public int hashCode() {
    // XOR of the field hashes, with 0 standing for a null field, over the same three fields that
    // equals compares.
    return hashOrZero(first) ^ hashOrZero(second) ^ hashOrZero(finderPattern);
  }

  @Override
  public String toString() {
    // Prints the finder pattern's value rather than the object, or "null" when there is none.
    return new StringBuilder().append("[ ").append(first).append(" , ").append(second).append(" : ")
        .append(finderPattern == null? "null" : finderPattern.getValue()).append(" ]").toString();
  }
}
