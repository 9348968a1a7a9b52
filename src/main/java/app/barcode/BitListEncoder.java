/*
 * Writes the values of a list of SegmentPair data characters into a BitArray, 12 bits each and
 * most significant bit first. buildBits sizes the array and walks the pairs, and appendPattern
 * writes one value and returns the next free position.
 */
package app.barcode;

import com.google.zxing.common.BitArray;

import java.util.List;

/**
 * Packs the values of a list of pairs into a bit vector, 12 bits per value.
 */
abstract class BitListEncoder {

  static BitArray buildBits(List<SegmentPair> pairs) {
    // The first pair gives only its second value and every later pair gives two, so 3 full pairs
    // give 5 values, or 60 bits.
    int valueCount = pairs.size() * 2 - 1;
    if (pairs.get(pairs.size() - 1).getSecond() == null) {
      valueCount--;
    }
    int totalBits = 12 * valueCount;
    BitArray bits = new BitArray(totalBits);
    int pos = 0;

    int c;

    c = pairs.get(0).getSecond().getValue();
    pos = appendPattern(bits,pos,c);
    for (int i = 1; i < pairs.size(); i++) {
      SegmentPair pair = pairs.get(i);
      c = pair.getFirst().getValue();
      pos = appendPattern(bits,pos,c);
      if (pair.getSecond() != null) {
        c = pair.getSecond().getValue();
        pos = appendPattern(bits,pos,c);
      }
    }

    return bits;
  }

  private static int appendPattern(BitArray bits, int pos, int pattern) {
    int length=12;
    for(int i=length-1;i>=0;i--,pos++){
      int map=1<<(i);
      if ((pattern & map) != 0) {
        bits.set(pos);
      }
    }
    return pos;
  }
}
