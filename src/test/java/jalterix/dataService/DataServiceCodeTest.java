/*
 * Checks parsing and printing of tier attribute entries. "T<tier>:<value>" with an optional ';' is
 * printed as a priority, a ratio or a percentage. "T<tier>:uid,uid" lists media extents with hex
 * or decimal uids.
 */
package jalterix.dataService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jalterix.dataService.dataServiceCode.TierMEListEntry;
import jalterix.dataService.dataServiceCode.TierValueEntry;

import java.util.Arrays;

import org.junit.Test;

/** Tier entries as the tiering attributes hold them. */
public class DataServiceCodeTest {

    @Test
    public void tierValueEntriesParsedAndPrinted() {
        // The priority form keeps the integer value, and a trailing ';' is dropped.
        assertEquals("T1:29", new TierValueEntry("T1:29").toTierPriorityString());
        assertEquals("T1:29", new TierValueEntry("T1:29;").toString());
        // Ratio 0.5 prints as "T0:0.5" and as percent "50". Built from (2, 5), the ratio is 0.05
        // and the percent "05" keeps two digits, while 100 prints as "100".
        TierValueEntry ratio = new TierValueEntry("T0:0.5;");
        assertEquals(0, ratio.getTier());
        assertEquals("T0:0.5", ratio.toTierRatioString());
        assertEquals("T0:0.53", new TierValueEntry("T0:0.53;").toTierRatioString());
        assertEquals("59", new TierValueEntry("T1:0.59").percentValue());
        assertEquals("50", ratio.percentValue());
        assertEquals("T2:0.05", new TierValueEntry(2, 5).toTierRatioString());
        assertEquals("05", new TierValueEntry(2, 5).percentValue());
        assertEquals("100", new TierValueEntry(2, 100).percentValue());
        // A value that is not a number sets both tier and value to -1.
        assertEquals("T-1:-1", new TierValueEntry("T2:x").toString());
        // Without ':' the parse throws StringIndexOutOfBoundsException instead of giving -1.
        try {
            new TierValueEntry("T2");
            fail();
        } catch (StringIndexOutOfBoundsException e) {
        }
    }

    @Test
    public void tierMediaExtentListsParsedAndPrinted() {
        // "0x1f" is read as hex, 31, and "32" as decimal. Both print back in hex with a closing
        // ';', and that output parses to the same entry.
        TierMEListEntry e = new TierMEListEntry("T1:0x1f,32");
        assertEquals(1, e.getTier());
        assertEquals(Arrays.asList(31L, 32L), e.getUidList());
        assertEquals("T1:0x1f,0x20;", e.toAttrString());
        // its own ';' ending reads back
        assertEquals("T1:0x1f,0x20;", new TierMEListEntry(e.toAttrString()).toAttrString());
        // One bad uid discards the whole entry, giving tier -1 and an empty list, as null and
        // empty input also do.
        TierMEListEntry bad = new TierMEListEntry("T1:0x1f,0xzz");
        assertEquals(-1, bad.getTier());
        assertTrue(bad.getUidList().isEmpty());
        assertEquals(-1, new TierMEListEntry((String) null).getTier());
        assertEquals(-1, new TierMEListEntry("").getTier());
        // An entry without uids prints as an empty string, without its tier.
        assertEquals("", new TierMEListEntry(3, new long[0]).toAttrString());
    }
}
