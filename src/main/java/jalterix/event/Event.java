/*
 * Wraps one raw event record and decodes it. The record starts with a 24-byte header holding
 * state, severity, protocol version, controller index, source and timestamp, followed by a type
 * byte at HEADLEN. When that byte is 0x7f, a 2-byte offset at HEADLEN+6 points to the real body,
 * and every body accessor adds that offset. Both constructors copy the bytes, fill evtTime and
 * build evtString through an EventHandler's EvtMsgCompose: one takes the handler from an Agent and
 * also sets serial and ip, the other takes the handler directly. The remaining methods format rows
 * and read typed fields.
 */
package jalterix.event;

import jalterix.Agent;
import jalterix.data.EIObject;

import java.text.SimpleDateFormat;
import java.util.Vector;

import tool.Tool;

public class Event extends EIObject
 {
	/** 目前所支援的event types
	 */
	public static final int CONTROLLER_EVENT = 0x01;

	public static final int DRIVE_EVENT      = 0x11;

	public static final int CHANNEL_EVENT    = 0x12;

	public static final int LOGICAL_DRIVE_EVENT     = 0x21;

	public static final int SYSTEM_EVENT     = 0x3f;

	/**
	 * Header length in bytes (24); body fields are addressed relative to it.
	 */
	public static final int HEADLEN = 0x18;

    public int evtType;

    public String evtString;
    
    public EventTime evtTime = new EventTime();
    
    public boolean newMark = false;

	Agent		agent;

	public Object target = null;
	
	byte[] source;

	int offset =0;

	public long index;
	
	

	/**
	 * agent must be non-null because parseHead reads its UID, ip and evtParsing. For example, if
	 * byte 24 is 0x7f and bytes 30-31 give 16, the type is read from byte 40 and all accessors
	 * shift by 16.
	 */
	public Event (byte[] source, Agent agent, long index) {
		this.index = index;
		this.agent = agent;
		this.source = source.clone();
		this.evtType = Tool.getInt(source, HEADLEN, 1);
		if (evtType==0x7f){
			offset = Tool.getInt(source, HEADLEN+6, 2);
			this.evtType = Tool.getInt(source, HEADLEN+offset, 1);
		}
		parseHead();
	}

    public byte[] getEventSource()
    {
        return source.clone();
    }

	/**
	 * Decodes the same header fields as parseHead but never sets evtTime.serial or ip. A failure
	 * in EvtMsgCompose leaves an empty evtString instead of aborting construction.
	 */
	protected Event (byte[] source, EventHandler evtParsing, long index)
	{
		this.index = index;
		this.source = source.clone();
		this.evtType = Tool.getInt(source, HEADLEN, 1);
		if (evtType==0x7f)
		{
			offset = Tool.getInt(source, HEADLEN+6, 2);
			this.evtType = Tool.getInt(source, HEADLEN+offset, 1);
		}
		evtTime.state = Tool.getInt(source, 0, 1);
		evtTime.severity = Tool.getInt(source, 1, 1);
		evtTime.proMaj = Tool.getInt(source, 2, 1);
		evtTime.proMin = Tool.getInt(source, 3, 1);
		evtTime.controllerIndex = Tool.getLong(source, 4, 4);
		evtTime.source = Tool.getInt(source, 12, 2);
		evtTime.year = Tool.getInt(source, 16, 2);
		evtTime.month = Tool.getInt(source, 18, 1);
		evtTime.day = Tool.getInt(source, 19, 1);
		evtTime.hour = Tool.getInt(source, 20, 1);
		evtTime.minute = Tool.getInt(source, 21, 1);
		evtTime.second = Tool.getInt(source, 22, 1);
		try
		{
			evtString = evtParsing.EvtMsgCompose(source, HEADLEN, evtTime);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			evtString = "";
		}		
	}

	/**
	 * Leaves every field at its default, so source stays null until a subclass assigns it.
	 */
	protected Event ()
    {

    }
	
	/**
	 * Columns are severity, date, time and text. toTableVector puts the index in front, and
	 * toTableVector2 swaps the date and time strings for the type and epoch milliseconds.
	 */
	public Vector toMiniTableVector()
	{
		Vector rc = new Vector();
		String date = getDate();
		String time = getTime();
		rc.addElement(new Integer(evtTime.severity));
		rc.addElement(date);
		rc.addElement(time);
		rc.addElement(evtString);
		return rc;
	}
	
	public Vector toTableVector()
	{
		Vector rc = new Vector();
		String date = getDate();
		String time = getTime();
		rc.addElement(new Long(index));
		rc.addElement(new Integer(evtTime.severity));
		rc.addElement(date);
		rc.addElement(time);
		rc.addElement(evtString);
		return rc;
	}
	
	public Vector toTableVector2()
	{
		Vector rc = new Vector();
		rc.addElement(new Long(index));
		rc.addElement(new Integer(evtTime.severity));
		rc.addElement(new Integer(evtType));
		rc.addElement(new Long(getTimeInMillSecs()));
		rc.addElement(evtString);
		return rc;
	}
	
	/**
	 * Parses the same date and time strings shown in the tables, using the default time zone. It
	 * returns 0 when parsing fails.
	 */
	public long getTimeInMillSecs()
	{
		long rc = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try
		{	
			rc = sdf.parse(getDate() + " " + getTime()).getTime();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rc;
	}
	
	public long getControllerEvtIndex()
	{
		return Tool.getLong(source, 4, 4);
	}
	
	public String getDate()
	{
		return evtTime.year + "/" + twoDigit(evtTime.month) + "/" + twoDigit(evtTime.day);
	}
	
	public String getTime()
	{
		return twoDigit(evtTime.hour) + ":" + twoDigit(evtTime.minute) + ":" + twoDigit(evtTime.second);		
	}
	
	public String getSeverity()
	{
		String rc = "";
		// Severities outside 1 to 3 yield an empty string.
		switch(evtTime.severity){
			case 1:
				rc = "Notification";
				break;
			case 2:
				rc = "Warning";
				break;
			case 3:
				rc = "Critical";
				break;
		}
		return rc;
	}
	
	private String twoDigit(int num)
	{
		// Pads only single digits: 7 becomes 07, and 12 stays 12.
		return (num > 9? String.valueOf(num):("0" + num));
	}

	/**
	 * Public and rereads the header, so calling it again rebuilds evtString from the current
	 * source bytes.
	 */
	public void parseHead () {
		evtTime.serial = agent.getDeviceUID();
		evtTime.state = Tool.getInt(source, 0, 1);
		evtTime.severity = Tool.getInt(source, 1, 1);
		evtTime.proMaj = Tool.getInt(source, 2, 1);
		evtTime.proMin = Tool.getInt(source, 3, 1);
		evtTime.controllerIndex = Tool.getLong(source, 4, 4);
		evtTime.source = Tool.getInt(source, 12, 2);
		evtTime.year = Tool.getInt(source, 16, 2);
		evtTime.month = Tool.getInt(source, 18, 1);
		evtTime.day = Tool.getInt(source, 19, 1);
		evtTime.hour = Tool.getInt(source, 20, 1);
		evtTime.minute = Tool.getInt(source, 21, 1);
		evtTime.second = Tool.getInt(source, 22, 1);
		evtTime.ip = agent.ip;
		try
		{	
			evtString = agent.evtParsing.EvtMsgCompose(source, HEADLEN, evtTime);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			evtString = "";
		}		
    }

	public static Event getEvent (byte[] source, Agent agent, long index) {
		return new Event(source, agent, index);
	}

	public static Event getEvent (byte[] source, EventHandler parsing, long index)
	{
		return new Event(source, parsing, index);
	}

	/************** for Logical Drive **********************/

	public boolean LD_isLV(){
		// Tests the value of byte HEADLEN+3 shifted right by seven, the same expression
		// Event_getSource returns.
		if(Tool.getInt(source, HEADLEN+3+offset, 1)>>7==1)
			return true;
		else
			return false;
	}

	public int LD_getLDId(){
		return Tool.getInt(source, HEADLEN+4+offset, 4);
	}
	public int LD_getLogicalChlNum(){
		return Tool.getInt(source, HEADLEN+12+offset, 1);
	}
	public int LD_getScsiID(){
		return Tool.getInt(source, HEADLEN+13+offset, 1);
	}
	public int LD_getScsiLun(){
		return Tool.getInt(source, HEADLEN+14+offset, 1);
	}
    public int LD_getCode(){
    	return Tool.getInt(source, HEADLEN+8+offset, 1);
	}
	public int LD_getModifier(){
		return Tool.getInt(source, HEADLEN+9+offset, 1);
	}
	/**
	 * Both the subcode and the extended code come from the modifier byte at HEADLEN+9: its low
	 * three bits, or the value shifted right by six.
	 */
	public int LD_getSubcode(){
		return ( Tool.getInt(source, HEADLEN+9+offset, 1) & 0x7 );
	}
	public int LD_getExtcode()	{
		return ( Tool.getInt(source, HEADLEN+9+offset, 1) >> 0x6 );
	}
	public int LD_getStateChgEvt(){
		return ( Tool.getInt(source, HEADLEN+12+offset, 1) & 0x7 );
	}

	/******************** for Physical Drive, FC drive, and SATA drive ********************/

	public int Drive_getLDId()
	{
		// The drive layout matches the logical-drive layout only for the ID. For drives the
		// channel, SCSI ID, LUN and code sit at +8, +9, +10 and +12.
		return Tool.getInt(source, HEADLEN+4+offset, 4);
	}
	public int Drive_getLogicalChlNum()
	{
		return Tool.getInt(source, HEADLEN+8+offset, 1);
	}
	public int Drive_getAlterLogicalChlNum()
	{
		return Tool.getInt(source, HEADLEN+21+offset, 1);
	}
	public int Drive_getScsiID()
	{
		return Tool.getInt(source, HEADLEN+9+offset, 1);
	}
	public int Drive_getAlterScsiID()
	{	// Alternate channel SCSI ID
		return Tool.getInt(source, HEADLEN+22+offset, 1);
	}
	public int Drive_getScsiLun()
	{
		return Tool.getInt(source, HEADLEN+10+offset, 1);
	}
	public int Drive_getCode()
	{
		return Tool.getInt(source, HEADLEN+12+offset, 1);
	}

	/******************** for Raid Controller(Hardware Error) ********************/

    public int Host_getCode()
    {
    	return Tool.getInt(source, HEADLEN+8+offset, 1);
    }

	/******************** for Raid Controller ********************/

	public int Controller_getCode()
	{
		return Tool.getInt(source, HEADLEN+4+offset, 1);
	}

	public int Controller_getModifier()
	{
		return Tool.getInt(source, HEADLEN+8+offset, 1);
	}

	/******************** for General description ********************/

	public int Gene_getUnitDescriptor()
	{
		return Tool.getInt(source, HEADLEN+4+offset, 4);
	}

	public int Gene_getDeviceDescriptor()
	{
		return Tool.getInt(source, HEADLEN+8+offset, 4);
	}
	public int Gene_getDeviceType()
	{
		return Tool.getInt(source, HEADLEN+16+offset, 2);
	}
	public int Gene_getDeviceDependCode()
	{
		return Tool.getInt(source, HEADLEN+18+offset, 1);
	}
	public int Gene_getEvtCodeModify()
	{
		return Tool.getInt(source, HEADLEN+28+offset, 2);
	}
	public int Gene_getNewDeviceDependStateMap()
	{
		return Tool.getInt(source, HEADLEN+32+offset, 2);
	}
	public int Gene_getOriDeviceDependStateMap()
	{
		return Tool.getInt(source, HEADLEN+34+offset, 2);
	}
	public int Gene_getExtraDeviceDependStateMap()
	{
		return Tool.getInt(source, HEADLEN+36+offset, 2);
	}

	public int Event_getSource()
	{
		return Tool.getInt(source, HEADLEN+3+offset, 1)>>7;
	}

	public byte[] getSourceByte()
	{
		// Returns the internal array itself, unlike getEventSource, so writes by the caller change
		// this event's data.
		return source;
	}
	// 為了修改 0x7F event， 新增此函數配合修改 event 的原始資料內容(source)
	public void appendEvtString(String appd)
	{
		// Checks the raw type byte rather than evtType, which the constructors replace with the
		// redirected type.
		if ( Tool.getInt(source, HEADLEN, 1)!=0x7F)
		    return;
		// The string length at +8 and its offset at +10 are read without the body offset. For
		// example, with soffset 40 and slen 100, 24+40+100 exceeds 152, so slen becomes 88.
		int slen = Tool.getInt(source, HEADLEN+8, 2);
		int soffset = Tool.getInt(source, HEADLEN+10, 2);
		if (HEADLEN+soffset+slen > 152)
		{
			slen = 128 - soffset;
		}
		// Trailing padding is trimmed before appending, so the new text follows the visible old
		// text directly.
		String old = new String(Tool.getByte(source, HEADLEN+soffset, slen)).trim();
		evtString = old + appd;
		// The stored length is the full new length in platform-default bytes, even when the copy
		// below is truncated to fit the array.
		byte[] evtBytes = evtString.getBytes();
		Tool.setValue(source, evtBytes.length, HEADLEN+8, 2);
		int copyLen = evtBytes.length;
		if ( copyLen > (source.length - HEADLEN - soffset))
		{
			copyLen = source.length - HEADLEN - soffset;
		}
		// Writes into source in place, so getEventSource and the accessors then see the changed
		// bytes, while evtType stays as it was.
		System.arraycopy(evtBytes, 0, source, HEADLEN+soffset, copyLen);
	}

	public boolean isValid()
	{
		// Valid only when the state byte at offset 0 equals 1.
		return source[0]==(byte)0x01 ? true:false;
	}

	public String toString()
	{
		return "Event(" + evtType + ") "+ evtString;
	}
 }
