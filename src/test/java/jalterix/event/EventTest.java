/*
 * Builds raw event records, a fixed header followed by a 128-byte body, and decodes them with
 * Event.getEvent, checking message text, severity, date, time and body fields. A 0x7F record holds
 * its real body and its text at offsets given in its own body. appendEvtString extends that text
 * inside the record bytes, and EventHandler.EvtMsgCompose reads it back from there.
 */
package jalterix.event;

import static org.junit.Assert.*;

import jalterix.Device;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import testutil.StandIn;
import tool.Tool;

public class EventTest {

    static final int H = Event.HEADLEN;

    /** A 152-byte record: header with severity and time, then a body of the given type. */
    static byte[] record(int severity, int type) {
        // The header holds the severity at byte 1, the value 4711 in four bytes at 4 (read back as
        // controllerIndex), and the year at 16 followed by month, day, hour, minute and second;
        // the body type is the first body byte.
        byte[] r = new byte[H + 128];
        r[0] = 1;
        r[1] = (byte) severity;
        Tool.setValue(r, 4711, 4, 4);
        Tool.setValue(r, 2024, 16, 2);
        r[18] = 3;
        r[19] = 7;
        r[20] = 9;
        r[21] = 5;
        r[22] = 30;
        r[H] = (byte) type;
        return r;
    }

    /** A 0x7F event: the real body (a drive event) at body offset 32, the text at 64. */
    static byte[] relocated(String text) {
        byte[] r = record(3, 0x7F);
        // Body offsets 6, 8 and 10 hold the real body's offset, the text length and the text
        // offset.
        Tool.setValue(r, 32, H + 6, 2);
        Tool.setValue(r, text.length(), H + 8, 2);
        Tool.setValue(r, 64, H + 10, 2);
        System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, r, H + 64, text.length());
        r[H + 32] = Event.DRIVE_EVENT;
        Tool.setValue(r, 12, H + 32 + 4, 4); // LD id
        r[H + 32 + 8] = 2;                   // channel
        r[H + 32 + 9] = 5;                   // SCSI id
        r[H + 32 + 12] = 0x21;               // code
        return r;
    }

    @Test
    public void plainEventThroughTheAgent() throws Exception {
        try (StandIn s = new StandIn(StandIn.shippedData())) {
            Device dev = new Device("127.0.0.1", s.port, 0x8A1F20, 0, (byte) 0, false, false, false);
            byte[] r = record(2, Event.LOGICAL_DRIVE_EVENT);
            Tool.setValue(r, 0x3C2A01, H + 4, 4);
            r[H + 8] = 0x05;
            // Built through the agent, the event time takes the device's serial and address.
            Event e = Event.getEvent(r, dev.getAgent(), 9);
            assertEquals("Logical drive event, code 0x05", e.evtString);
            assertEquals(0x8A1F20, e.evtTime.serial);
            assertEquals("127.0.0.1", e.evtTime.ip);
            assertEquals(4711, e.evtTime.controllerIndex);
            assertEquals("Warning", e.getSeverity());
            assertEquals("2024/03/07", e.getDate());
            assertEquals("09:05:30", e.getTime());
            assertEquals(0x3C2A01, e.LD_getLDId());
            assertTrue(e.isValid());
            dev.close();
        }
        // An unknown type gets a generic text that shows the type in hex.
        assertEquals("Type 0x33 event, code 0x00", Event.getEvent(record(1, 0x33), new EventHandler(), 1).evtString);
        byte[] drive = record(1, Event.DRIVE_EVENT);
        // A plain drive event keeps its code at body offset 12, the same place the relocated drive
        // body uses.
        drive[H + 12] = (byte) 0xA1;
        assertEquals("Drive event, code 0xA1", Event.getEvent(drive, new EventHandler(), 1).evtString);
    }

    @Test
    public void relocatedEventCarriesItsText() {
        Event e = Event.getEvent(relocated("Drive failure detected"), new EventHandler(), 2);
        assertEquals("Drive failure detected", e.evtString);
        // The decoded type is that of the relocated body, not 0x7F, and severity 3 reads as
        // Critical.
        assertEquals(Event.DRIVE_EVENT, e.evtType);
        assertEquals("Critical", e.getSeverity());
        assertEquals("2024/03/07 09:05:30", e.getDate() + " " + e.getTime());
        assertEquals(12, e.Drive_getLDId());
        assertEquals(2, e.Drive_getLogicalChlNum());
        assertEquals(5, e.Drive_getScsiID());
        assertEquals(0x21, e.Drive_getCode());
    }

    @Test
    public void appendEvtStringRewritesTheText() {
        Event e = Event.getEvent(relocated("Drive failure detected"), new EventHandler(), 3);
        // appendEvtString rewrites the text and its length in the source bytes, so composing from
        // those bytes yields the new text.
        e.appendEvtString(" (slot 4)");
        assertEquals("Drive failure detected (slot 4)", e.evtString);
        assertEquals("Drive failure detected (slot 4)", new EventHandler().EvtMsgCompose(e.getSourceByte(), H, e.evtTime));

        // text past the record's end is cut there
        String longText = "x".repeat(60);
        e.appendEvtString(longText);
        // The length field holds 22 + 9 = 31 characters plus 60, yet only 64 characters compose,
        // because the text starts at body offset 64 of a 128-byte body.
        assertEquals(31 + 60, Tool.getInt(e.getSourceByte(), H + 8, 2));
        assertEquals(64, new EventHandler().EvtMsgCompose(e.getSourceByte(), H, e.evtTime).length());

        Event plain = Event.getEvent(record(1, Event.CONTROLLER_EVENT), new EventHandler(), 4);
        // A record whose type is not 0x7F keeps its text unchanged.
        plain.appendEvtString("!");
        assertEquals("Controller event, code 0x00", plain.evtString);
    }
}
