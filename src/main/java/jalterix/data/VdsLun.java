/*
 * Wraps one logical unit's byte record together with its plexes, member drives and map-view state.
 * The constructor copies the identifier and decodes the name, identification and unmasking-list
 * strings once. Size, status, flags, type, transition state and health are read by field name on
 * each call and turned into labels for the table row. setUnMaskString is the one path that changes
 * the cached mask, and it updates the cache only after the system call succeeds.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.vds.VdsException;
import jalterix.vds.VdsSystem;
import jalterix.vds.VdsTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;

public class VdsLun extends EIObject {	
	public static final int VDS_LT_UNKNOWN = 0;
    public static final int VDS_LT_DEFAULT  = 1;
    public static final int VDS_LT_FAULT_TOLERANT = 2;
    public static final int VDS_LT_NON_FAULT_TOLERANT = 3;
    /**
     * Codes 4 to 9 and anything above 14 have no constant; both type-string methods fall back to
     * their defaults for them.
     */
    public static final int VDS_LT_SIMPLE = 10;
    public static final int VDS_LT_SPAN = 11;
    public static final int VDS_LT_STRIPE = 12;
    public static final int VDS_LT_MIRROR = 13;
    public static final int VDS_LT_PARITY = 14;
    
    public static final int VDS_LS_UNKNOWN = 0;
    public static final int VDS_LS_ONLINE = 1;
    public static final int VDS_LS_NOT_READY = 2;
    public static final int VDS_LS_OFFLINE = 4;
    public static final int VDS_LS_FAILED = 5;
    
    public static final int VDS_LF_LBN_REMAP_ENABLED = 0x01;
    public static final int VDS_LF_READ_BACK_VERIFY_ENABLED  = 0x02;
    public static final int VDS_LF_WRITE_THROUGH_CACHING_ENABLED = 0x04;
    public static final int VDS_LF_HARDWARE_CHECKSUM_ENABLED = 0x08;
        
	/**
	 * Filled from bytes 4 to 19 of the record, so data must be at least 20 bytes long.
	 */
	byte[] id = new byte[16];
	String friendlyName;
	String identification;
	/**
	 * Cached from the record at construction; only setUnMaskString replaces it afterwards.
	 */
	String unMaskString;	
	public int index;
	public VdsHint hint;	
	/**
	 * Both lists start empty and are filled elsewhere; getLunPlex searches plexs.
	 */
	public ArrayList plexs = new ArrayList();  /* VdsLunPlex */   
    public ArrayList drives = new ArrayList(); /* VdsDrive */
    /**
     * Map-view state starts as null and -1 until something outside this class sets it.
     */
    public JLabel mapIcon = null;
    public JLabel mapLabel = null;
    public int rectX = -1;
    public int rectY = -1;
	
    public VdsLun(byte[] data, VdsSystem vds, int index) {    	
		super(data, 94, "vdsLun.def", vds);
		this.index = index;
		System.arraycopy(data, 4, id, 0, id.length);
		friendlyName = new String(getByteValue(getIntValue("FriendlyNameOffset"), getIntValue("FriendlyNameLength")));
		identification = new String(getByteValue(getIntValue("IdentificationOffset"), getIntValue("IdentificationLength")));
		// Each of the three strings is decoded from its own offset and length field pair with the
		// platform default charset.
		unMaskString = new String(getByteValue(getIntValue("UnmaskingListOffset"), getIntValue("UnmaskingListLength")));
    }  
    
    public byte[] getID() {
    	return id;
    }
    
    public String getUnmaskString() {
    	return unMaskString;
    }
    
    public String getName() {
    	return friendlyName;
    }
    
    public String getIdentification() {
    	return identification;
    }
    
    public long getSize() {
    	return getLongValue("LUNSize");
    }
    
    /**
     * Matches on plex.index, not on list position; the first match wins and null comes back when
     * none match.
     */
    public VdsLunPlex getLunPlex(int index) {
    	VdsLunPlex rc = null;
    	Iterator i = plexs.iterator();
    	while (i.hasNext()) {
    		VdsLunPlex plex = (VdsLunPlex) i.next();
    		if (plex.index == index) {
    			rc = plex;
    			break;
    		}
    	}
    	return rc;
    }
    
    public int getStatus() {
    	return getIntValue("status");
    }
    
    public String getStatusString() {
 		String rc = "Unknown";
		switch (getStatus()) {
			case VDS_LS_UNKNOWN: rc = "Unknown"; 
				break;
			case VDS_LS_ONLINE: rc = "Online";
				break;
			case VDS_LS_NOT_READY: rc = "Not Ready";
				break;
			case VDS_LS_OFFLINE: rc = "Offline";
				break;
			case VDS_LS_FAILED: rc = "Failed";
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
    	if ((flag & VDS_LF_LBN_REMAP_ENABLED) > 0) { str.append("LBN_REMAP_ENABLED,"); }
    	if ((flag & VDS_LF_READ_BACK_VERIFY_ENABLED) > 0) { str.append("READ_BACK_VERIFY_ENABLED,"); }
    	if ((flag & VDS_LF_WRITE_THROUGH_CACHING_ENABLED) > 0) { str.append("WRITE_THROUGH_CACHING_ENABLED,"); }
    	if ((flag & VDS_LF_HARDWARE_CHECKSUM_ENABLED) > 0) { str.append("HARDWARE_CHECKSUM_ENABLED,"); }
    	// The trailing comma becomes a space: flag 0x05 gives
    	// "LBN_REMAP_ENABLED,WRITE_THROUGH_CACHING_ENABLED " and flag 0 gives an empty string.
    	if (str.length() > 0) { str.setCharAt(str.length() - 1, ' '); }
    	return str.toString();
    }        
          
    public int getType() {
    	return getIntValue("type");
    }   
    
    public int getTransitionState() {
    	return getIntValue("TransitionState");
    }
    
    public String getTransitionStateString() {
    	return VdsTool.getTransitionString(getTransitionState());
    }
            
    public int getRebuildPriority() {
    	return getIntValue("RebuildPriority");
    }
    
    public int getHealth() {
    	return getIntValue("Health");
    }
    
    public String getHealthString() {
    	return VdsTool.getHealthString(getHealth());
    }
    
    public String getTypeString() {
    	// The default equals the label for code 0, so unlisted codes read the same as
    	// VDS_LT_UNKNOWN.
    	String rc = "VDS_LT_UNKNOWN";
		switch (getType()) {
			case VDS_LT_UNKNOWN: rc = "VDS_LT_UNKNOWN"; break;
			case VDS_LT_DEFAULT: rc = "VDS_LT_DEFAULT"; break;
			case VDS_LT_FAULT_TOLERANT: rc = "VDS_LT_FAULT_TOLERANT"; break;
			case VDS_LT_NON_FAULT_TOLERANT: rc = "VDS_LT_NON_FAULT_TOLERANT"; break;
			case VDS_LT_SIMPLE: rc = "VDS_LT_SIMPLE"; break;
			case VDS_LT_SPAN: rc = "VDS_LT_SPAN"; break;
			case VDS_LT_STRIPE: rc = "VDS_LT_STRIPE"; break;
			case VDS_LT_MIRROR: rc = "VDS_LT_MIRROR"; break;
			case VDS_LT_PARITY: rc = "VDS_LT_PARITY"; break;
		}
		return rc;    	
    }
    
    public String getTypeString2() {
    	// Code 0 has no case here, so it and any unlisted code give "Unknown".
    	String rc = "Unknown";
		switch (getType()) {			
			case VDS_LT_DEFAULT: rc = "Default"; break;
			case VDS_LT_FAULT_TOLERANT: rc = "Tolerant"; break;
			case VDS_LT_NON_FAULT_TOLERANT: rc = "Non Fault Tolerant"; break;
			case VDS_LT_SIMPLE: rc = "Simple"; break;
			case VDS_LT_SPAN: rc = "Span"; break;
			case VDS_LT_STRIPE: rc = "Stripe"; break;
			case VDS_LT_MIRROR: rc = "Mirror"; break;
			case VDS_LT_PARITY: rc = "Parity"; break;
		}
		return rc;    	
    }
    
	public Vector toTableVector() {
    	Vector rc = new Vector();
    	// Row columns in order: index, name, size in MiB (bytes shifted right by 20, rounded
    	// down), status, health, flags, type and transition state.
    	rc.add(new Integer(index));
    	rc.add(friendlyName);
    	rc.add(new Long(getSize() >> 20));
    	rc.add(getStatusString());
    	rc.add(getHealthString());
    	rc.add(getFlagString());
    	rc.add(getTypeString2());
    	rc.add(getTransitionStateString());
    	return rc;
    }
	
	public String toString() {
		return "Lun " + index;
    }
	
	public void setUnMaskString(String mask) throws AgentException, VdsException {
		// The cached mask changes only after the system call returns; on either exception the old
		// string stays and the exception goes to the caller.
		vds.setLunMask(this, mask);
		unMaskString = mask;
	}

}
