/*
 * Wraps one host HBA port record and turns its raw codes into readable labels. The constructor
 * keeps the first 16 bytes as the port identifier. Type, status and speed are read by field name
 * on each call and mapped through switches, with "Unknown" for any code not listed. The two
 * world-wide names are shown as uppercase hex and go into toString and the table row.
 */
package jalterix.data;

import jalterix.vds.VdsHostSystem;

import java.util.Vector;

public class VdsHbaPort extends EIObject {	
		
	static final int VDS_HPT_UNKNOWN = 1;
    static final int VDS_HPT_OTHER = 2;
    static final int VDS_HPT_NOTPRESENT  = 3;
    /**
     * Codes 4 and 11 to 19 have no constant, so getType reports them as "Unknown".
     */
    static final int VDS_HPT_NPORT  = 5;
    static final int VDS_HPT_NLPORT  = 6;
    static final int VDS_HPT_FLPORT  = 7;
    static final int VDS_HPT_FPORT  = 8;
    static final int VDS_HPT_EPORT  = 9;
    static final int VDS_HPT_GPORT  = 10;
    static final int VDS_HPT_LPORT  = 20;
    static final int VDS_HPT_PTP = 21;
    
    static final int VDS_HPS_UNKNOWN = 1;
    static final int VDS_HPS_ONLINE = 2;
    static final int VDS_HPS_OFFLINE = 3;
    static final int VDS_HPS_BYPASSED = 4;
    static final int VDS_HPS_DIAGNOSTICS = 5;
    static final int VDS_HPS_LINKDOWN = 6;
    static final int VDS_HPS_ERROR = 7;
    static final int VDS_HPS_LOOPBACK = 8;
    
    /**
     * Speeds look like single bits, but getSpeed matches exact values; a combination such as
     * 0x0003 or 0x8001 therefore shows as "Unknown".
     */
    static final int VDS_HSF_UNKNOWN = 0x0000;
    static final int VDS_HSF_1GBIT = 0x0001;
    static final int VDS_HSF_2GBIT = 0x0002;
    static final int VDS_HSF_10GBIT = 0x0004;
    static final int VDS_HSF_4GBIT = 0x0008;
    static final int VDS_HSF_NOT_NEGOTIATED  = 0x8000;
    
    byte[] id = new byte[16];   
    public int index;
		
	public VdsHbaPort(byte[]data, VdsHostSystem vhs, int index) {
		super(data, 109, "vdsHbaPort.def", vhs); 
		this.index = index;
		// The identifier is the first 16 bytes, so data must be at least that long.
		System.arraycopy(data, 0, id, 0, id.length);
	}
	
	public byte[] getID() {
		return id;
	}
	
	public String getStatus() {
		// Status 0 and any other unlisted code give the same "Unknown" as VDS_HPS_UNKNOWN.
		String rc = "Unknown";
		switch (getIntValue("status")) {			
			case VDS_HPS_UNKNOWN: rc = "Unknown"; break;
			case VDS_HPS_ONLINE: rc = "On Line"; break;
			case VDS_HPS_OFFLINE: rc = "Off Line"; break;
			case VDS_HPS_BYPASSED: rc = "Bypassed"; break;
			case VDS_HPS_DIAGNOSTICS: rc = "Diagnostics"; break;
			case VDS_HPS_LINKDOWN: rc = "Link Down"; break;
			case VDS_HPS_ERROR: rc = "Error"; break;
			case VDS_HPS_LOOPBACK: rc = "Loopback"; break;
		}
		return rc;		
	}
	
	public String getSpeed() {
		String rc = "Unknown";
		switch (getIntValue("speed")) {			
			case VDS_HSF_UNKNOWN: rc = "Unknown"; break;
			case VDS_HSF_1GBIT: rc = "1 Gb"; break;
			case VDS_HSF_2GBIT: rc = "2 Gb"; break;
			case VDS_HSF_10GBIT: rc = "10 Gb"; break;
			case VDS_HSF_4GBIT: rc = "4 Gb"; break;
			case VDS_HSF_NOT_NEGOTIATED: rc = "Not Negotiated"; break;			
		}
		return rc;		
	}
	
	public String getType() {
		String rc = "Unknown";
		switch (getIntValue("type")) {
			case VDS_HPT_UNKNOWN: rc = "Unknown"; break;
			case VDS_HPT_OTHER: rc = "Other"; break;
			case VDS_HPT_NOTPRESENT: rc = "Not Present"; break;
			case VDS_HPT_NPORT: rc = "Fabric"; break;
			case VDS_HPT_NLPORT: rc = "Loop"; break;
			case VDS_HPT_FLPORT: rc = "Fabric on Loop"; break;
			case VDS_HPT_FPORT: rc = "Fabric Port"; break;
			case VDS_HPT_EPORT: rc = "Expansion Port"; break;
			case VDS_HPT_GPORT: rc = "Generic Port"; break;
			case VDS_HPT_LPORT: rc = "Private Loop"; break;
			case VDS_HPT_PTP: rc = "Point-to-Point"; break;
		}
		return rc;
	}		
	
	public byte[] getWWNNByte() {
		return getByteValue("WWNN");
	}
	
	public byte[] getWWPNByte() {
		return getByteValue("WWPN");
	}
	
	public String getWWNN() {
		// Long.toHexString drops leading zeros and prints all 64 bits unsigned: 0x0000000000ABCDEF
		// gives "ABCDEF", so the string width varies.
		return Long.toHexString(getLongValueInBig("WWNN", 0)).toUpperCase();
	}
	
	public String getWWPN() {
		return Long.toHexString(getLongValueInBig("WWPN", 0)).toUpperCase();
	}	
	
	public String toString() {
		return "HostHbaPort WWNN:" + getWWNN() + ", WWPN:" + getWWPN();
	}
	
	
	/**
	 * Row columns in order: index, WWPN, WWNN, type, status and speed; WWPN comes first here,
	 * unlike in toString.
	 */
	public Vector toTableVector() {
        Vector rc = new Vector();    	
        rc.add(new Integer(index));
        rc.add(getWWPN());
        rc.add(getWWNN());
        rc.add(getType());
        rc.add(getStatus());
        rc.add(getSpeed());
        return rc;
    }			
	
}
