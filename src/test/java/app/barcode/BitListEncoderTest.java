/*
 * Checks that buildBits writes each pair's character value as a 12-bit group, most significant bit
 * first, in pair order.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.common.BitArray;
import com.google.zxing.oned.rss.DataCharacter;

import java.util.Arrays;

import org.junit.Test;

public class BitListEncoderTest {

    @Test
    public void packsTheCodeWordsAsTwelveBitGroups() {
        SegmentPair first = new SegmentPair(null, new DataCharacter(0xABC, 0), null, false);
        SegmentPair last = new SegmentPair(new DataCharacter(0x001, 0), null, null, true);
        BitArray bits = BitListEncoder.buildBits(Arrays.asList(first, last));
        assertEquals(24, bits.getSize());
        StringBuilder read = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            read.append(bits.get(i) ? '1' : '0');
        }
        // 0xABC is 1010 1011 1100 and 0x001 is 0000 0000 0001, 24 bits in all.
        assertEquals("101010111100" + "000000000001", read.toString());
    }
}
