/*
 * Tests how 56-byte VDS event records decode into a date, a time, a type name and a message text.
 * It covers object events with and without a GUID, a service event, a drive-letter event, and
 * unknown codes.
 */
package jalterix.vds.event;

import static jalterix.data.VdsRecords.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class VdsEventTest {

    /**
     * Writes the year at 16-17, then month, day, hour, minute and second at 18-22, the type at
     * 24-31 and the code at 32-35. When a GUID is given, it is copied to 36 onward.
     */
    static byte[] event(int type, int code, byte[] guidAt36) {
        byte[] r = new byte[56];
        put(r, 16, 2, 2024);
        r[18] = 3;
        r[19] = 7;
        r[20] = 9;
        r[21] = 5;
        r[22] = 0;
        put(r, 24, 8, type);
        put(r, 32, 4, code);
        if (guidAt36 != null) {
            System.arraycopy(guidAt36, 0, r, 36, guidAt36.length);
        }
        return r;
    }

    @Test
    public void objectEventsWithAndWithoutGuid() {
        VdsEvent e = VdsEvent.getEvent(event(VdsEvent.VDS_NTT_LUN, VdsEvent.VDS_NF_LUN_ARRIVE, id(0x10)), 5);
        assertEquals("A new LUN(13121110-1514-1716-1819-1A1B1C1D1E1F) has been created.", e.evtString);
        assertEquals("2024/03/07", e.getDate());
        assertEquals("09:05:00", e.getTime());
        // The row begins with the index given to getEvent, widened to a long.
        assertEquals(Arrays.asList(5L, 33, e.getTimeInMillSecs(), e.evtString), e.toTableVector());
        assertEquals("VDS_NTT_LUN", VdsEvent.getTypeString(e.type));

        assertEquals("A new LUN has been created.",
                new VdsEvent(event(VdsEvent.VDS_NTT_LUN, VdsEvent.VDS_NF_LUN_ARRIVE, null), 1).evtString);
        // a service event's GUID bytes are not read
        VdsEvent sync = new VdsEvent(event(VdsEvent.VDS_NTT_SERVICE, VdsEvent.VDS_NF_SERVICE_OUT_OF_SYNC, id(1)), 2);
        // The GUID stays all zero even though bytes 36-51 were set.
        assertArrayEquals(new byte[16], sync.guid);
        assertEquals("The Virtual Disk Service is out of sync.", sync.evtString);
    }

    @Test
    public void driveLetterAndUnknownEvents() {
        byte[] r = event(VdsEvent.VDS_NTT_DRIVE_LETTER, VdsEvent.VDS_NF_DRIVE_LETTER_ASSIGN, null);
        // A drive-letter event holds its letter at 36 and the volume GUID at 40, not at 36.
        r[36] = 'E';
        System.arraycopy(id(0x10), 0, r, 40, 16);
        assertEquals("The drive letter(E) of volume(13121110-1514-1716-1819-1A1B1C1D1E1F) is assigned.",
                new VdsEvent(r, 3).evtString);

        // An unknown code puts the numeric type and code into the text.
        assertEquals("UNKNOW_EVENT(11,999)", new VdsEvent(event(VdsEvent.VDS_NTT_VOLUME, 999, null), 4).evtString);
        assertEquals("VDS_NTT_UNKNOWN", VdsEvent.getTypeString(99));
    }
}
