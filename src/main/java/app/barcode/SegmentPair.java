package app.barcode;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

/**
 * Two code words and a marker. second may be null, which makes the pair contribute one value
 * instead of two.
 */
final class SegmentPair {

  private final DataCharacter first;
  private final DataCharacter second;
  private final FinderPattern third;
  private final boolean flag;

  SegmentPair(DataCharacter first, DataCharacter second, FinderPattern third, boolean flag) {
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

  FinderPattern getThird() {
    return third;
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
