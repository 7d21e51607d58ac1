/*
 * Decodes one raw Virtual Disk Service notification record into a timestamp, an object type, an
 * event code, an object GUID and a readable message. The constructor copies the bytes and runs
 * parse. parse fills the time, type and event fields first, copies the GUID for most object types,
 * and builds the message last, because parseEvtString reads the guid and type fields. The other
 * methods format the decoded fields as date and time strings, epoch milliseconds or a four-element
 * row.
 */
package jalterix.vds.event;

import jalterix.vds.VdsTool;

import java.text.SimpleDateFormat;
import java.util.Vector;

import tool.Tool;

public class VdsEvent 
{
	/**
	 * Object-type codes read from the 8 bytes at HEADLEN. parse copies a GUID only for some of
	 * them, and getTypeString maps each one to its own name.
	 */
	public static final int VDS_NTT_UNKNOWN = 0;
	public static final int VDS_NTT_PACK = 10;		
	public static final int VDS_NTT_VOLUME = 11;	
	public static final int VDS_NTT_DISK = 13;		
	public static final int VDS_NTT_PARTITION = 60; 
	public static final int VDS_NTT_DRIVE_LETTER = 61;
	public static final int VDS_NTT_FILE_SYSTEM = 62; 
	public static final int VDS_NTT_MOUNT_POINT = 63; 
	public static final int VDS_NTT_SUB_SYSTEM = 30; 
	public static final int VDS_NTT_CONTROLLER = 31; 
	public static final int VDS_NTT_DRIVE = 32;      
	public static final int VDS_NTT_LUN = 33;       
	public static final int VDS_NTT_SERVICE = 200;  
	  
	/**
	 * Event codes read from the 4 bytes that follow the type. parseEvtString turns each into a
	 * sentence and any other value into an UNKNOW_EVENT text.
	 */
	public static final int VDS_NF_PACK_ARRIVE = 1;          
	public static final int VDS_NF_PACK_DEPART = 2;         
	public static final int VDS_NF_PACK_MODIFY = 3;         
	public static final int VDS_NF_VOLUME_ARRIVE = 4;       
	public static final int VDS_NF_VOLUME_DEPART = 5;    
	public static final int VDS_NF_VOLUME_MODIFY = 6;    
	public static final int VDS_NF_VOLUME_REBUILDING_PROGRESS = 7;
	public static final int VDS_NF_DISK_ARRIVE = 8;
	public static final int VDS_NF_DISK_DEPART = 9;      
	public static final int VDS_NF_DISK_MODIFY = 10;      
	public static final int VDS_NF_PARTITION_ARRIVE = 11; 
	public static final int VDS_NF_PARTITION_DEPART = 12; 
	public static final int VDS_NF_PARTITION_MODIFY = 13; 
	public static final int VDS_NF_SUB_SYSTEM_ARRIVE = 101; 
	public static final int VDS_NF_SUB_SYSTEM_DEPART = 102; 
	public static final int VDS_NF_CONTROLLER_ARRIVE = 103; 
	public static final int VDS_NF_CONTROLLER_DEPART = 104; 
	public static final int VDS_NF_DRIVE_ARRIVE = 105;      
	public static final int VDS_NF_DRIVE_DEPART = 106;      
	public static final int VDS_NF_DRIVE_MODIFY = 107;      
	public static final int VDS_NF_LUN_ARRIVE = 108;       
	public static final int VDS_NF_LUN_DEPART = 109;       
	public static final int VDS_NF_LUN_MODIFY = 110;       
	public static final int VDS_NF_DRIVE_LETTER_FREE = 201; 
	public static final int VDS_NF_DRIVE_LETTER_ASSIGN = 202;
	public static final int VDS_NF_FILE_SYSTEM_MODIFY = 203; 
	public static final int VDS_NF_FILE_SYSTEM_FORMAT_PROGRESS = 204; 
	public static final int VDS_NF_MOUNT_POINTS_CHANGE = 205; 
	public static final int VDS_NF_SERVICE_OUT_OF_SYNC = 301; 
	
	public int type;    
	/**
	 * Object identifier copied from offset 36 in parse. For types outside the list in parse it
	 * keeps the bytes it had when created.
	 */
	public byte[] guid = new byte[16];
	/**
	 * Private copy of the record bytes; every offset in parse and parseEvtString refers to this
	 * array.
	 */
	byte[] source;
	public int event;
	public String evtString;
	/**
	 * Length of the leading part that holds the timestamp; type and event start directly after it.
	 */
	static final int HEADLEN = 24;
	/**
	 * Sequence value supplied by the caller, stored unchanged and placed first in toTableVector.
	 */
	public long index;
	
	// event time
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
	
	public VdsEvent(byte[] data, long index)
	{
		// Cloning keeps later changes to the caller's array from altering this event. A null array
		// fails here with a NullPointerException.
		source = data.clone();
		this.index = index;
		parse();
	}
	
	public static VdsEvent getEvent(byte[] data, long index)
	{
		return new VdsEvent(data, index);
	}

	public void parse()
	{
		// Timestamp layout is two bytes of year at 16, then one byte each for month, day, hour,
		// minute and second at 18 to 22; how the bytes combine is left to Tool.getInt.
		year = Tool.getInt(source, 16, 2);
		month = Tool.getInt(source, 18, 1);
		day = Tool.getInt(source, 19, 1);
		
		hour = Tool.getInt(source, 20, 1);
		minute = Tool.getInt(source, 21, 1);
		second = Tool.getInt(source, 22, 1);
		
		// Type occupies bytes 24 to 31 and event occupies bytes 32 to 35, so any GUID begins at
		// 36.
		type = Tool.getInt(source, HEADLEN, 8);
		event = Tool.getInt(source, HEADLEN + 8, 4);
          
    	// Types with no case here, such as drive letter or service, leave guid untouched, since
    	// the switch has no default branch.
    	switch (type)
    	{
			case VDS_NTT_PACK:
			case VDS_NTT_VOLUME:
			case VDS_NTT_DISK:
			case VDS_NTT_PARTITION:
			case VDS_NTT_SUB_SYSTEM:
			case VDS_NTT_CONTROLLER:
			case VDS_NTT_DRIVE:
			case VDS_NTT_LUN:
			case VDS_NTT_FILE_SYSTEM:
			case VDS_NTT_MOUNT_POINT:
				System.arraycopy(source, 36, guid, 0, guid.length);
    	}
           
       // Must run last, because the message reads guid and type, which are set above.
       evtString = parseEvtString(event);
	}

	/**
	 * The event parameter selects the case, but the text comes from the guid, type and source
	 * fields, so the result is only complete after parse has set them.
	 */
	public String parseEvtString(int event)
	{
		String rc = null;
		
		// The parenthesised GUID suffix is added only when VdsTool.isNullGUID reports false;
		// otherwise the sentence carries no id.
		String id = "";
		if (VdsTool.isNullGUID(guid) == false)
		{
			id = "("+VdsTool.getGUID(guid)+")";
		}
        
		switch (event)
		{
			case VDS_NF_PACK_ARRIVE:
				rc = "A new pack"+id+" arrived.";
				break;
			case VDS_NF_PACK_DEPART:
				rc = "An existing pack"+id+" was removed.";
				break;
			case VDS_NF_PACK_MODIFY:
				rc = "An exiting pack"+id+" has changed.";
				break;
			case VDS_NF_VOLUME_ARRIVE:
				rc = "A new volume"+id+" arrived.";
				break;
			case VDS_NF_VOLUME_DEPART:
				rc = "A volume"+id+" was removed.";
				break;
			case VDS_NF_VOLUME_MODIFY:
				rc = "A volume"+id+" has changed.";
				break;
			case VDS_NF_VOLUME_REBUILDING_PROGRESS:
				rc = "A volume"+id+" is being rebuilt.";
				break;
			case VDS_NF_DISK_ARRIVE:
				rc = "A new disk"+id+" arrived.";
				break;
			case VDS_NF_DISK_DEPART:
				rc = "A disk"+id+" was removed.";
				break;
			case VDS_NF_DISK_MODIFY:
				rc = "A disk"+id+" has changed.";
				break;
			case VDS_NF_PARTITION_ARRIVE:
				rc = "A new partition of disk"+id+" arrived.";
				break;
			case VDS_NF_PARTITION_DEPART:
				rc="A partition of disk"+id+" was removed.";
				break;
			case VDS_NF_PARTITION_MODIFY:
				rc = "A partition of disk"+id+" has changed. ";
				break;
			case VDS_NF_SUB_SYSTEM_ARRIVE:
				rc = "A new subsystem"+id+" was connected to the server or network.";
				break;
			case VDS_NF_SUB_SYSTEM_DEPART:
				rc = "A subsystem"+id+" was disconnected.";
				break;
			case VDS_NF_CONTROLLER_ARRIVE:
				rc = "A controller"+id+" goes on line.";
				break;
			case VDS_NF_CONTROLLER_DEPART:
				rc = "A controller"+id+" goes off line.";
				break;
			case VDS_NF_DRIVE_ARRIVE:
				rc = "A drive"+id+" was plugged in behind a RAID controller.";
				break;
			case VDS_NF_DRIVE_DEPART:
				rc = "A drive"+id+" behind a RAID controller was unplugged.";
				break;
			case VDS_NF_DRIVE_MODIFY:
				rc = "A drive"+id+" has changed.";
				break;
			case VDS_NF_LUN_ARRIVE:
				rc = "A new LUN"+id+" has been created.";
				break;
			case VDS_NF_LUN_DEPART:
				rc = "A LUN"+id+" has been deleted.";
				break;
			case VDS_NF_LUN_MODIFY:
				rc = "A LUN"+id+" has changed.";
				break;
			// Drive-letter records use a different layout, with two letter bytes at 36 and the
			// volume GUID at 40 to 55, so the guid field is not used here.
			case VDS_NF_DRIVE_LETTER_FREE:
			{
				String id2 = "("+VdsTool.getGUID(Tool.getByte(source, 40, 16))+")";
				// The two bytes are decoded with the platform default charset, and trim removes
				// leading and trailing characters up to space, including zero bytes, before the
				// result is wrapped in parentheses.
				String letter = "("+new String(Tool.getByte(source, 36, 2)).trim()+")";
				rc = "The drive letter"+letter+" of volume"+id2+" is free.";
				break;
			}
			case VDS_NF_DRIVE_LETTER_ASSIGN:
			{
				String id2 = "("+VdsTool.getGUID(Tool.getByte(source, 40, 16))+")";
				String letter = "("+new String(Tool.getByte(source, 36, 2)).trim()+")";
				rc = "The drive letter"+letter+" of volume"+id2+" is assigned.";
				break;
			}
			case VDS_NF_FILE_SYSTEM_MODIFY:
				rc = "A file system of volume"+id+" has changed.";
				break;
			case VDS_NF_FILE_SYSTEM_FORMAT_PROGRESS:
				rc = "A file system of volume"+id+" is being formatted.";
				break;
			case VDS_NF_MOUNT_POINTS_CHANGE:
				rc = "The mount point of volume"+id+"  has changed.";
				break;
			case VDS_NF_SERVICE_OUT_OF_SYNC:
				rc = "The Virtual Disk Service is out of sync.";
				break;
			// Any unlisted code, including 0, yields both numbers. For example, type 11 with event
			// 999 gives UNKNOW_EVENT(11,999).
			default:
				rc = "UNKNOW_EVENT("+type+","+event+")";
		}
		
		return rc;
	}
	
	/**
	 * Static lookup of a type code's constant name. Codes with no case keep the initial
	 * VDS_NTT_UNKNOWN; for example, 12 maps to VDS_NTT_UNKNOWN.
	 */
	public static String getTypeString(int type)
	{
		String rc = "VDS_NTT_UNKNOWN";
		switch (type)
		{
			case VDS_NTT_UNKNOWN:
				rc = "VDS_NTT_UNKNOWN";
				break;
			case VDS_NTT_PACK:
				rc = "VDS_NTT_PACK";
				break;
			case VDS_NTT_VOLUME:
				rc = "VDS_NTT_VOLUME";
				break;
			case VDS_NTT_DISK:
				rc = "VDS_NTT_DISK";
				break;
			case VDS_NTT_PARTITION:
				rc = "VDS_NTT_PARTITION";
				break;
			case VDS_NTT_DRIVE_LETTER:
				rc = "VDS_NTT_DRIVE_LETTER";
				break;
			case VDS_NTT_FILE_SYSTEM:
				rc = "VDS_NTT_FILE_SYSTEM";
				break;
			case VDS_NTT_MOUNT_POINT:
				rc = "VDS_NTT_MOUNT_POINT";
				break;
			case VDS_NTT_SUB_SYSTEM:
				rc = "VDS_NTT_SUB_SYSTEM";
				break;
			case VDS_NTT_CONTROLLER:
				rc = "VDS_NTT_CONTROLLER";
				break;   
			case VDS_NTT_DRIVE:
				rc = "VDS_NTT_DRIVE";
				break;
			case VDS_NTT_LUN:
				rc = "VDS_NTT_LUN";
				break;
			case VDS_NTT_SERVICE:
				rc = "VDS_NTT_SERVICE";
				break;
		}
		return rc;
	}
	
	/**
	 * Builds a row in a fixed order: index, type, time in milliseconds, then message. Anything
	 * reading it by position must follow this order.
	 */
	public Vector toTableVector()
	{
		Vector rc = new Vector();
		rc.addElement(new Long(index));
		rc.addElement(new Integer(type));
		rc.addElement(new Long(getTimeInMillSecs()));
		rc.addElement(evtString);
		return rc;
	}
		
	/**
	 * Joins getDate and getTime into text and parses it back in the JVM default time zone. If
	 * parsing throws, the trace is printed and 0 is returned, so 0 means either a failure or the
	 * epoch itself.
	 */
	public long getTimeInMillSecs()
	{
		long rc = 0L;
		
		SimpleDateFormat sdf;
		
		// The pattern matches getDate and getTime joined by one space. SimpleDateFormat is lenient
		// by default, so an out-of-range value such as month 13 rolls into the next year instead
		// of failing.
		sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						
		try
		{
			rc = sdf.parse(getDate()+" "+getTime()).getTime();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return rc;
	}
		
	public String getDate()
	{
		// Year is written as its plain decimal value, while month and day are padded; month 3 and
		// day 9 give /03/09.
		return year+"/"+twoDigit(month)+"/"+twoDigit(day);
	}
	
	public String getTime()
	{
		return twoDigit(hour)+":"+twoDigit(minute)+":"+twoDigit(second);
	}
	
	/**
	 * Pads single digits with a leading zero, so 7 gives 07 and 12 stays 12. Values above 99 keep
	 * all their digits.
	 */
	private String twoDigit(int num)
	{
		return (num > 9) ? String.valueOf(num) : "0"+num;
	}
	
	public byte[] getSourceByte()
	{
		// Returns the internal copy itself, so writes through the result change source. Fields
		// already parsed stay as they were until parse runs again.
		return source;
	}
	
	public String toString()
	{
		// Unlike getDate plus getTime, this puts a slash between day and hour. For example, day 9
		// and hour 8 give /09/08:.
		return "Event("+evtString+"),("+year+"/"+twoDigit(month)+"/"+twoDigit(day)+"/"+
		                                 twoDigit(hour)+":"+twoDigit(minute)+":"+twoDigit(second)+")";
	}
	
}
