/*
 * Keeps a list of items with a count and a flag. matchesItems compares the list alone, while
 * equals also requires the same flag, so two segments that differ only in count are equal.
 */
package app.barcode;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a copied list, a number and a flag; equality uses the list and the flag only.
 */
final class CodeSegment {

  private final List items;
  private final  int count;
  private final boolean flagged;

  CodeSegment(List items,int count, boolean flagged) {
    // The copy means later changes to the caller's list cannot change this segment's equality or
    // hash.
    this.items =new ArrayList(items);
    this.count = count;
    this.flagged = flagged;
  }

  List getItems() {
    return items;
  }

  int getCount() {
    return count;
  }

  boolean matchesItems(List list) {
    return items.equals(list);
  }


  @Override
  public boolean equals(Object o) {
    if (!(o instanceof CodeSegment)) {
      return false;
    }
    CodeSegment other = (CodeSegment) o;
    return items.equals(other.getItems()) && flagged ==other.flagged;
  }

  @Override
  public int hashCode() {
    // Leaves out count, as equals does, so equal segments always hash alike.
    return items .hashCode() ^ Boolean.valueOf(flagged).hashCode();
  }

  @Override
  public String toString() {
    return new StringBuilder().append("{ ").append( items).append(" }").toString();
  }
}
