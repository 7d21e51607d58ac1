/*
 * Reads a record of allocation hints: sizes, alignments, drive count, stripe size and rebuild
 * priority, plus a set of yes/no hints. Every value is read from the record by field name on each
 * call. Each yes/no getter counts a hint as on only when its bit is set in HintMask and its own
 * field is positive.
 */
package jalterix.data;

import jalterix.vds.VdsSystem;

public class VdsHint extends EIObject {
	
    /**
     * One mask bit per yes/no hint, from 0x01 to 0x100; each bit guards the field of the same
     * name.
     */
    public static int VDS_HINT_FASTCRASHRECOVERYREQUIRED =     0x01;
    public static int VDS_HINT_MOSTLYREADS =		        	0x02;
    public static int VDS_HINT_OPTIMIZEFORSEQUENTIALREADS =		0x04;
    public static int VDS_HINT_OPTIMIZEFORSEQUENTIALWRITES =	0x08;
    public static int VDS_HINT_READBACKVERIFYENABLED =		    0x10;
    public static int VDS_HINT_REMAPENABLED =		            0x20;
    public static int VDS_HINT_WRITETHROUGHCACHINGENABLED =		0x40;
    public static int VDS_HINT_HARDWARECHECKSUMENABLED =		0x80;
    public static int VDS_HINT_ISYANKABLE = 		            0x100;
    public static int VDS_HINT_SIZE = 52;
	
	public VdsHint(byte[] data, VdsSystem vds) {
		super(data, 98, "vdsHint.def", vds);
	}
	
	
	/**
	 * The mask is a long, so ANDing it with the int constants widens them; bits above 0x100 play
	 * no part in these tests.
	 */
	public long getHintMask() {
    	return getLongValue("HintMask");
    }
	
	public long getMaxSize() {
    	return getLongValue("ExpectedMaximumSize");
    }
	
	public long getOptReadSize() {
    	return getLongValue("OptimalReadSize");
    }
	
	public long getOptReadAlignment() {
    	return getLongValue("OptimalReadAlignment");
    }
	
	public long getOptWriteSize() {
    	return getLongValue("OptimalWriteSize");
    }
	
	public long getOptWriteAlignment() {
    	return getLongValue("OptimalWriteAlignment");
    }
	
	public int getMaxDriveCount() {
    	return getIntValue("MaximumDriveCount");
    }
	
	public int getStripeSize() {
    	return getIntValue("StripeSize");
    }
	
	public int getRebuildPriority() {
    	return getIntValue("RebuildPriority");
    }
	
	public boolean isFastCrashRecoveryRequired() {
		// Both conditions must hold: mask 0x01 with field 1 gives true, while field 1 with mask 0,
		// or mask 0x01 with field 0, gives false.
		if ((getHintMask() & VDS_HINT_FASTCRASHRECOVERYREQUIRED) > 0 && 
				getIntValue("FastCrashRecoveryRequired") > 0) {
			return true;			
		}
		return false;		
	}
	
	public boolean isMostlyReads() {
		if ((getHintMask() & VDS_HINT_MOSTLYREADS) > 0 && 
				getIntValue("MostlyReads") > 0) {
			return true;			
		}
		return false;		
	}
	
	public boolean isOptimizeForSequentialReads() {
		if ((getHintMask() & VDS_HINT_OPTIMIZEFORSEQUENTIALREADS) > 0 && 
				getIntValue("OptimizeForSequentialReads") > 0) {
			return true;			
		}
		return false;		
	}
	
	public boolean isOptimizeForSequentialWrites() {
		if ((getHintMask() & VDS_HINT_OPTIMIZEFORSEQUENTIALWRITES) > 0 &&
				getIntValue("OptimizeForSequentialWrites") > 0) {
			return true;			
		}
		return false;		
	}
	
	public boolean isRemapEnabled() {
		// Same rule as the other hints: with field 1, mask 0x20 gives true but mask 0x1F gives
		// false, because that mask lacks bit 0x20.
		if ((getHintMask() & VDS_HINT_REMAPENABLED) > 0 && 
				getIntValue("RemapEnabled") > 0) {
			return true;			
		}
		return false;		
	}
	
	public boolean isReadBackVerifyEnabled() {
		if ((getHintMask() & VDS_HINT_READBACKVERIFYENABLED) > 0 &&
				getIntValue("ReadBackVerifyEnabled") > 0) {
			return true;			
		}
		return false;		
	}
	
	public boolean isWriteThroughCachingEnabled() {
		if ((getHintMask() & VDS_HINT_WRITETHROUGHCACHINGENABLED) > 0 &&
				getIntValue("WriteThroughCachingEnabled") > 0) {
			return true;			
		}
		return false;		
	}
	
	public boolean isHardwareChecksumEnabled() {
		if ((getHintMask() & VDS_HINT_HARDWARECHECKSUMENABLED) > 0 && 
				getIntValue("HardwareChecksumEnabled") > 0) {
			return true;			
		}
		return false;		
	}
	
	public boolean isYankable() {
		if ((getHintMask() & VDS_HINT_ISYANKABLE) > 0 &&
				getIntValue("IsYankable") > 0) {
			return true;			
		}
		return false;		
	}
	
	public String toString() {
		return "Hint ";
	}
	
}
