package jalterix.event;

import tool.Tool;

/**
 * Composes an event's text from its record.
 */
public class EventHandler {

    /**
     * A 0x7F event carries its own text: its length at body offset 8, its offset (from the body)
     * at body offset 10, cut at the record's end. Any other event is named by its type and code.
     */
    public String EvtMsgCompose(byte[] source, int headLen, EventTime time) {
        int type = Tool.getInt(source, headLen, 1);
        if (type == 0x7F) {
            int slen = Tool.getInt(source, headLen + 8, 2);
            int soffset = Tool.getInt(source, headLen + 10, 2);
            // The length is clamped so the copy stays inside the record. Example: record 100
            // bytes, headLen 20, soffset 60, slen 40 gives 20. A negative result becomes 0.
            slen = Math.max(0, Math.min(slen, source.length - headLen - soffset));
            // The bytes are decoded with the platform's default charset.
            return new String(Tool.getByte(source, headLen + soffset, slen)).trim();
        }
        String name;
        // The code byte is at body offset 4 unless the type below picks another: 12 for drive, 8
        // for logical drive.
        int codeOffset = 4;
        switch (type) {
            case Event.CONTROLLER_EVENT: name = "Controller"; break;
            case Event.DRIVE_EVENT: name = "Drive"; codeOffset = 12; break;
            case Event.CHANNEL_EVENT: name = "Channel"; break;
            case Event.LOGICAL_DRIVE_EVENT: name = "Logical drive"; codeOffset = 8; break;
            case Event.SYSTEM_EVENT: name = "System"; break;
            // Unknown types are still named, for example 0x05 gives "Type 0x05".
            default: name = String.format("Type 0x%02X", type);
        }
        return String.format("%s event, code 0x%02X", name, Tool.getInt(source, headLen + codeOffset, 1));
    }
}
