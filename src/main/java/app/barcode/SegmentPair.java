package app.barcode;

import symbols.CodeWord;
import symbols.SegmentMarker;

/**
 * Two code words and a marker. second may be null, which makes the pair contribute one value
 * instead of two.
 */
final class SegmentPair {

  private final CodeWord first;
  private final CodeWord second;
  private final SegmentMarker third;
  private final boolean flag;

  SegmentPair(CodeWord first, CodeWord second, SegmentMarker third, boolean flag) {
    this.first = first;
    this.second = second;
    this.third = third;
    this.flag = flag;
  }

  private static boolean equalsNullSafe(Object p1, Object p2) {
    return p1 == null ? p2 == null : p1.equals(p2);
  }

  private static int hashOrZero(Object o) {
    return o == null ? 0 : o.hashCode();
  }

  SegmentMarker getThird() {
    return third;
  }

  CodeWord getFirst() {
    return first;
  }

  CodeWord getSecond() {
    return second;
  }


  @Override
  public boolean equals(Object o) {
    if (!(o instanceof SegmentPair)) {
      return false;
    }
    SegmentPair other = (SegmentPair) o;
    // flag takes no part in equality or in hashCode.
    return equalsNullSafe(first, other.first) &&
        equalsNullSafe(second, other.second) &&
        equalsNullSafe(third, other.third);
  }

  public boolean hasNoSecond() {
    return second == null;
  }
  @Override
  public int hashCode() {
    // Null fields hash as 0, and the same three fields as equals are used, so equal pairs always
    // hash alike.
    return hashOrZero(first) ^ hashOrZero(second) ^ hashOrZero(third);
  }

  @Override
  public String toString() {
    return new StringBuilder().append("[ ").append(first).append(" , ").append(second).append(" : ")
        .append(third == null? "null" : third.getValue()).append(" ]").toString();
  }
}
