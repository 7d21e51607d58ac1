/*
 * Parses a four-entry threshold attribute into SpaceThresholdDes, checks the decoded fields, and
 * checks that writing it back gives the same bytes. It then edits a copy, whose entries are added,
 * modified and deleted in pairs, and checks that the edited bytes parse and write back unchanged.
 */
package jalterix.dataService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.HexFormat;

import org.junit.Test;

public class SpaceThresholdDesTest {

    @Test
    public void parsedEditedInPairsAndWrittenBackToTheSameBytes() {
        // Bit 24 marks a percent level and the bits from 28 up hold the policy; the MB entries
        // store 2048 * 500.
        int pct = 70 | 1 << 24 | 1 << 28, mb = 2048 * 500 | 3 << 28;
        byte[] src = HexFormat.of().parseHex(PoolData.rec(28, 4, 1, 4, 5, 1, 11, 8, 2, 4, 10, 2, 12,
                12, 4, pct, 16, 4, pct | 1 << 25, 20, 4, mb, 24, 4, mb | 1 << 25));
        SpaceThresholdDes t = new SpaceThresholdDes(src);
        assertEquals(11, t.blkSizeIndex);
        assertEquals(4, t.getThresholdCount());
        assertEquals("Percent of Total Space", t.getLevTypeString(0));
        assertEquals("Max. MB", t.getLevTypeString(2));
        // The stored 2048 * 500 reads back as 500.
        assertEquals(500, t.getUsedSpacePercentage(3));
        assertEquals("Critical Event Only", t.getPolicyString(2));
        assertEquals(70, t.getMinUsedSpacePercentage());
        assertArrayEquals(src, t.toAttributeData());

        SpaceThresholdDes c = t.copy();
        c.createNew(90, 1, 4, 0);
        c.createNew(90, 1, 4, 1);
        c.modifyCurrent(1, 85, 1, 2, 7); // entries 2 and 3, modifiers forced to 0 and 1
        c.del(0);
        assertArrayEquals(new int[] { 85, 85, 90, 90 }, c.levValue);
        assertArrayEquals(new int[] { 0, 1, 0, 1 }, c.typeModifier);
        assertArrayEquals(new int[] { 2, 2, 4, 4 }, c.policyCode);
        assertEquals(85, c.getMinUsedSpacePercentage());
        assertEquals(4, t.getThresholdCount()); // the copy shares nothing
        byte[] edited = c.toAttributeData();
        assertArrayEquals(edited, new SpaceThresholdDes(edited).toAttributeData());

        c.del(1);
        c.del(0);
        assertEquals(0, c.toAttributeData().length);
        // With no entries left, the minimum falls back to 100.
        assertEquals(100, c.getMinUsedSpacePercentage());
    }
}
