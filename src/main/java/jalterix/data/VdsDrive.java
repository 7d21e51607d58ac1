/*
 * Wraps one physical drive's byte record for display and extent bookkeeping. The first constructor
 * copies the 16-byte identifier and the 8-byte size from fixed offsets and decodes the name and
 * identification strings once. Status, flag, bus, slot and health are read by field name through
 * the inherited accessors on each call. The extents list starts empty and is filled through the
 * system object (setExtents hands this drive to it). The LUN and free-space queries then scan that
 * list in order, and the table-vector methods turn the values into display rows.
 */
package jalterix.data;

import jalterix.vds.VdsSystem;
import jalterix.vds.VdsTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import tool.Tool;

public class VdsDrive extends EIObject {    
	/**
	 * The only flag bit this class decodes; isHotSpare, getFlagString and the three flag-name
	 * helpers all test or produce this single bit.
	 */
	public static final int VDS_DRF_HOTSPARE = 1;
	
	/**
	 * Codes compared with the "status" field; 3 has no constant, so a drive reporting it gets the
	 * defaults in getViewStatus and getStatusString.
	 */
	public static final int VDS_DRS_UNKNOWN = 0;
    public static final int VDS_DRS_ONLINE = 1;
    public static final int VDS_DRS_NOT_READY = 2;   
    public static final int VDS_DRS_OFFLINE = 4;   
    public static final int VDS_DRS_FAILED = 5;
    
	
	/**
	 * Filled from bytes 4 to 19 of the record by the first constructor; the empty-drive
	 * constructor leaves it as allocated.
	 */
	byte[] id = new byte[16];
	String friendlyName;
	String identification;	
	long size;
	/**
	 * Holds VdsExtent objects, cast on every read; it stays empty until something adds extents,
	 * and then every extent query below returns false or null.
	 */
	public ArrayList extents = new ArrayList();
	public int index;
	public int diskDirection;
	public int color;	
	public boolean selected = false;
	public boolean isMap = false;	
	
    public VdsDrive(byte[] data, VdsSystem vds, int index) {    	
		super(data, 93, "vdsDrive.def", vds);
		this.index = index;
		// The identifier starts at byte 4, so the record must be at least 20 bytes long here and
		// 28 bytes for the size read below.
		System.arraycopy(data, 4, id, 0, id.length);	
		// Each string is decoded from its own offset and length field pair with the platform
		// default charset, then cached; later record changes do not update it.
		friendlyName = new String(getByteValue(getIntValue("FriendlyNameOffset"), getIntValue("FriendlyNameLength")));
		identification = new String(getByteValue(getIntValue("IdentificationOffset"), getIntValue("IdentificationLength")));
		// Size is read once as 8 bytes from offset 20 and cached, unlike status and flag, which
		// are re-read from the record on every call.
		size = Tool.getLong(data, 20, 8);		
    }
    
    /**
     * Builds a placeholder for an empty slot on a 48-byte buffer with fixed labels and size 0, so
     * its table rows show 0 MiB.
     */
    public VdsDrive(VdsSystem vds, int index) {		
		super(new byte[48], 93, "vdsDrive.def", vds);
		this.index = index;	
		friendlyName = "Empty Drive";
		identification = "Empty";
		size = 0;		
    }
    
    public byte[] getID() {
    	return id;
    }
    
    public String getName() {
    	return friendlyName;
    }
    
    public String getIdentification() {
    	return identification;
    }
    
    public long getSize() {
    	return size;
    }
    
    
    /**
     * 0: online, 1: any other status
     */    
    public int getViewStatus() {
    	// Starting at 1 means any code not listed, such as 3, also yields 1; only status 1
    	// (online) yields 0.
    	int rc = 1;
		switch (getStatus()) {
			case VDS_DRS_UNKNOWN:  
				rc = 1; 	
				break;
			case VDS_DRS_ONLINE:
				rc = 0;
				break;
			case VDS_DRS_NOT_READY:
				rc = 1; 
				break;
			case VDS_DRS_OFFLINE:
				rc = 1;
				break;
			case VDS_DRS_FAILED:
				rc = 1;
				break;		
		}		
		return rc;		
    }
    
    
    public int getStatus() {
    	return getIntValue("status");
    }
    
    public boolean isHotSpare() {    	
    	if ((getFlag() & VDS_DRF_HOTSPARE) > 0) {
    		return true;
    	}
    	return false;    	
    }
    
    public String getStatusString() {
 		String rc = "Unknown";
		switch (getStatus()) {
			case VDS_DRS_UNKNOWN: rc = "Unknown"; 
				break;
			case VDS_DRS_ONLINE: rc = "Online";
				break;
			case VDS_DRS_NOT_READY: rc = "Not Ready";
				break;
			case VDS_DRS_OFFLINE: rc = "Offline";
				break;
			case VDS_DRS_FAILED: rc = "Failed";
				break;
		}
		return rc;    	
    }    

    public int getFlag() {
    	return getIntValue("flag");
    }
    
    public String getFlagString() {
    	StringBuffer str = new StringBuffer();
    	int flag = getFlag();
    	if ((flag & VDS_DRF_HOTSPARE) > 0) { str.append("HOTSPARE,"); }    	
    	// Turns the trailing comma into a space: flag 1 gives "HOTSPARE " and flag 0 gives an
    	// empty string.
    	if (str.length() > 0) { str.setCharAt(str.length() - 1, ' '); }
    	return str.toString();
    } 
    
    public int getBusNumber() {
    	return getIntValue("InternalBusNumber");
    }
    
    public int getSlotNumber() {
    	return getIntValue("SlotNumber");
    }
    
    public int getHealth() {
    	return getIntValue("Health");
    }
    
    public String getHealthString() {
    	return VdsTool.getHealthString(getHealth());
    }
    
    public void setExtents() {
    	try {
    		// Any exception is printed and swallowed, so the caller cannot tell whether extents
    		// were loaded.
    		vds.setDriveExtent(this);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    public boolean hasFreeExtent() {        
    	boolean rc = false;
        Iterator i = extents.iterator();
        while (i.hasNext()) {
        	VdsExtent ex = (VdsExtent) i.next();
        	// An extent counts as free only with a positive size and the used field not equal to
        	// 1; zero-size extents are skipped, and an empty list returns false.
        	if (ex.getSize() > 0 && !ex.isUsed()) {
        		return true;
        	}
        }
        return rc;
    }
    
    /**
     * Has any logical disk on this physical disk
     */
    public boolean hasLun() {
    	boolean rc = false;
    	Iterator i = extents.iterator();
        while (i.hasNext()) {
            VdsExtent ex = (VdsExtent) i.next();
            // A LUN id counts as present when any of its 16 bytes is nonzero; the break leaves
            // only the byte loop, and rc stays true for the remaining extents.
            for (int j = 0; j < 16; j++) {
                if (ex.getLunID()[j] != 0) {
                    rc = true;
                    break;
                }
            }
        }            
        return rc;
    }
    
    public byte[][] getLunIds() {
        ArrayList list = new ArrayList();
        Iterator i = extents.iterator();
        while (i.hasNext()) {
            VdsExtent ex = (VdsExtent) i.next();
            byte[] id = ex.getLunID();
            // Null GUIDs are dropped, but a LUN id found in two extents is added twice, so the
            // result can hold duplicates.
            if (!VdsTool.isNullGUID(id)) {
                list.add(id);
            }            
        }
        byte[][] rc = new byte[list.size()][16];
        // The sizes match, so toArray fills rc in place; its rows become the extents' own id
        // arrays, and writing into them changes those extents.
        list.toArray(rc);
        return rc;
    }
    
    public boolean isLunMember(byte[] lunid) {        
        Iterator i = extents.iterator();
        while (i.hasNext()) {
            VdsExtent ex = (VdsExtent) i.next();
            byte[] id = ex.getLunID();            
            if (VdsTool.equalsUID(id, lunid)) { 
                return true;
            }
        }
        return false;
    }
    
    public VdsExtent getExtentOfLun(byte[] lunID) {
        // The first extent whose LUN id matches wins; null comes back when none match, so callers
        // must check.
        VdsExtent rc = null;
        Iterator i = extents.iterator();
        while (i.hasNext()) {
            VdsExtent ex = (VdsExtent) i.next();
            if (VdsTool.equalsUID(ex.getLunID(), lunID)) {
            	rc = ex;
            	break;
            }
        }
        return rc;
    }  
       
    
    public Vector toTableVector() {
    	Vector rc = new Vector();
    	// Row columns in order: index, name, slot number, size in MiB, status, health and flags.
    	rc.add(new Integer(index));
    	rc.add(getName());
    	rc.add(new Integer(getSlotNumber()));
    	// Shifting by 20 turns bytes into whole MiB, rounding down: 1,610,612,736 gives 1536, and
    	// any size under 1 MiB shows as 0.
    	rc.add(new Long(getSize() >> 20));
    	rc.add(getStatusString());
    	rc.add(getHealthString());
    	rc.add(getFlagString());
    	return rc;
    }
    
    
    public Vector toTableVector2() {
    	Vector rc = new Vector();
    	rc.add(new Integer(index));
    	rc.add(new Long(getSize() >> 20));
    	rc.add(getStatusString());
    	return rc;
    }
    
    
    public Vector toTableVector3() {
    	Vector rc = new Vector();
    	rc.add(new Integer(index));
    	rc.add(new Long(getSize() >> 20));
    	return rc;
    }
    
    
    public Vector getAvailableFlag() {
    	Vector rc = new Vector();
    	rc.add("VDS_DRF_HOTSPARE");
    	return rc;
    }
    
    
    public Vector getFlagStringByValue(int flag) {
    	Vector rc = new Vector();    	
    	if ((flag & VDS_DRF_HOTSPARE) > 0) { rc.add("VDS_DRF_HOTSPARE"); }
    	return rc;
    }
    
    
    public int getFlagValueByString(String flag) {
    	int rc = 0;
    	// An unknown name gives 0; a null argument throws NullPointerException from equals.
    	if (flag.equals("VDS_DRF_HOTSPARE")) { rc = VDS_DRF_HOTSPARE; }
    	return rc;
    }    
    
    
    public String toString() {
    	return "Drive " + index;
    }

}
