package jalterix.data;

import jalterix.vds.VdsSystem;
import jalterix.vds.VdsTool;

import java.util.Vector;

public class VdsExtent extends EIObject {	
	static public int VDS_EXTENT_SIZE = 44;	
	byte[] lunId = new byte[16];
	byte[] driveId = new byte[16];
	public int index;
	public VdsDrive drive;
	public VdsLunPlex plex;
	
	public VdsExtent(byte[] data, VdsSystem vds, VdsDrive drive, int index) {
		super(data, 95, "vdsExtent.def", vds);
		this.index = index;
		this.drive = drive;
		// Record layout: drive id at bytes 0..15, LUN id at bytes 16..31.
		System.arraycopy(data, 0, driveId, 0, driveId.length);
		System.arraycopy(data, 16, lunId, 0, lunId.length);		
	}		
	
	public byte[] getLunID() {
		return lunId;
	}
	
	public byte[] getDriveID() {
		return driveId;
	}
	
	public long getSize() {
		return getLongValue("size");
	}
	
	public boolean isUsed() {
		if (getIntValue("Used") == 1) {
			return true;
		}
		return false; 
	}
	
	
	/**
	 * Two extents are equal when both their LUN id and drive id match, compared byte by byte; a
	 * non-extent argument throws ClassCastException and hashCode is not overridden to match.
	 */
	public boolean equals(Object o) {
		VdsExtent ex = (VdsExtent) o;
		if (VdsTool.equalsUID(ex.getLunID(), getLunID()) &&
				VdsTool.equalsUID(ex.getDriveID(), getDriveID()) ) {			
			return true;
		}
		return false;
	}
	
	public Vector toTableVector() {
		Vector rc = new Vector();
		// Size in MiB, truncated by the 20-bit shift.
		rc.add(new Long(getSize() >> 20));
		rc.add(new Boolean(isUsed()));
		return rc;
	}
	
	public String toString() {
		return "Extent";
	}
	
}
