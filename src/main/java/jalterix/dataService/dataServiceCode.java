/*
 * Collects shared constants for data-service requests: operation codes, object type codes,
 * attribute key strings and the allowed value lists. The interface also holds small helpers that
 * turn "T<tier>:<value>" attribute strings into numbers and back. TierValueEntry holds one tier
 * with one integer value, which is either kept as given or scaled to hundredths when the text has
 * a decimal point. TierMEListEntry holds one tier with a list of media extent uids written as
 * comma-separated hex. The two enums bind each constant to the key string that is sent as the
 * attribute name.
 */
package jalterix.dataService;

import java.util.ArrayList;

/**
    ME = Media Extent
 *
 */
public interface dataServiceCode {
	/**
	 * Fields declared in an interface are implicitly public, static and final, whether or not they
	 * are written so.
	 */
	static final int MAX_ATTRIBUTE_LEN = 1024;
	static final int General_Object_Manipulation = 1;
	/**
	 * The numbering repeats across groups (GET_NEXT, OBJ_SAS and GET_ME_ID_LIST are all 1), so a
	 * value is only meaningful together with its group.
	 */
	static final int GET_NEXT = 1;
	static final int GET_OBJECT_PARM = 17;
	static final int SET_OBJECT_PARM = 18;
	static final int GET_OBJECT_ATTRI = 19;
	static final int SET_OBJECT_ATTRI = 20;
	static final int CREATE_OBJECT = 33;
	static final int DELETE_OBJECT = 34;
	static final int EXTEND_OBJECT = 35;
	static final int IR_CREATE_OBJECT = 161;
	static final int IR_DELETE_OBJECT = 162;
	static final int IR_EXTEND_OBJECT = 163;
	static final int ACTIVE_OBJECT = 37;
	/**
	 * Both names share 0xaa, so a single switch cannot list both as case labels; Java rejects
	 * duplicate labels at compile time.
	 */
	static final int DELETE_ALL_OBJECT = 0xaa;
	static final int DELETE_MULTIPLE_OBJECT = 0xaa; // alias
	
	static final int MAX_TIER_VOLUME_RESIDED = 2;
	static final int OBJ_SAS = 1;
	static final int OBJ_ME = 2;
	static final int OBJ_BAS = 17;
	static final int OBJ_BAT = 18;
	static final int OBJ_SMS = 33;
	static final int OBJ_SMP = 34;
	
	static final int GET_ME_ID_LIST = 1;
	static final int GET_ME_PARAMS = 2;
	static final int GET_ME_HOST_ACCESSIBILITY_MANIPULATION = 3;
	static final int ME_HANDLE_MANIPULATION  = 4;
	static final int SET_DIRECT_ME_ACCESS_VAILDITY_CHECK_DATA = 17;
	
	/**
	 * Every key equals the constant's own name, so getAttributeKey returns the same text as
	 * name().
	 */
	public enum EonstorDSAttribute
	{
		VLvPartitionIndex("VLvPartitionIndex"),
		VLvIndex("VLvIndex"),
		roleSwitchSyncTimes("roleSwitchSyncTimes"),
		flushInformation("flushInformation"),
		maximumSizeOfPool("maximumSizeOfPool"),
		SectionAllocationSystemMediaExtentMigrationPriority("SectionAllocationSystemMediaExtentMigrationPriority"),
		SplitMirrorPairSyncMirrorDestinationResponseTimeout("SplitMirrorPairSyncMirrorDestinationResponseTimeout");


		private String attributeKey;

		private EonstorDSAttribute(String key)
		{
			this.attributeKey = key;
		}

		public String getAttributeKey()
		{
			return attributeKey;
		}
	}
	
	String DataService_Object_Interface_Identifier = "Infortrend Data Services";
	String MediaExtentService_Access_Identifier = "Media Extent Access Services";

	String DataService_Key_BAS_Backup_Schedule = "BASBackupSchedule";
	String DataService_Key_BAT_Prune_Group = "BATPruneGroup";
	String DataService_Key_SAS_Space_Util_Thresholds = "SASSpaceUtilThresholds";
	String DataService_Key_BAS_Space_Alloc_Thresholds = "BASSpaceAllocThresholds";
	String DataService_Key_SMP_Sync_Priority = "SplitMirrorPairVolumeSyncPriority";

	String DataService_Global_Attribute_Class_Id = "ActivatableFeatures";
	String DataService_Global_Attribute_VC = "VolumeCopySplitMirrorSupportLevel";
	
	String Global_Attribute_DataServicesSupportLevel = "DataServicesSupportLevel";
	String Global_Attribute_VolumeCopySupportLevel = "VolumeCopySplitMirrorSupportLevel";
	String Global_Attribute_RemoteReplicationSupport = "RemoteReplicationSupport";
	String Global_Attribute_VitualVolumeSupportLevel = "VirtualVolumeSupportLevel";
	
	static final String[] GlobalAttribute = {"DataServicesSupportLevel",
		"MaxBlkAssocTablesPerBlkAssocSet",
		"MaxBlkAssocTablesPerSystem",
		"MaxBlkAssocTableMapsPerSystem",
		"MaxSourceVolumes",
		"SnapshotSchedulingSupport",
		"BlkAssocTablePruningSupport",
		"BlkAssocTablePurgingSupport",
		"RCRoutingMode",
		"SectAllocSysExtendSupport",
		"RemoteReplicationSupport",
		"VirtualVolumeSupportLevel"};
	static final String[] preDefinedObjAttribute = new String[] {"ExtAplSpc", "BASName", "BASComment", "BATName", "BATComment", "SplitMirrorPairVolumeSyncPriority", "BASMaxSectionCount",
		"SASDistributeAllocatedSections", "BASReservedSectionCount", "BASMaxSectionCountold","VVBASSpaceAllocThresholds","SASDistributeAllocLDSections",
		"BASPreallocateBlocks","SMPRemoteDataExchAttr.DataComp"};
	static final String[] SMPObjCommonAttribute = new String[] {"LocalSMP"};
	static final String[] virtualObjAttribute = new String[] {"SASName","SASComment", "VirtualSAS", "VirtualSASMediaExtent", "BASForVirtualVolume", "BASForVirtualSnapshot", "VirtualVolumeBAT", "VirtualSnapshotBAT", "VirtualSMS", "VirtualSMP", "BASForAsync",
		"SourceBASForVolPairAsync", "SMPName", "SMPComment", "BASForAsyncTakeSI", "TargetBASForVolPairAsync", "TargetBASForTakeSI", "BATForAsync","SourceBATForVolPairAsync",
		"TargetBATForVolPairAsync","SMPScheduleType","DstSMSSubsystemUid","VVBATContainer","BASForVVCreateContainer"};	
	static final String[] valueOfPoolDistributeDataSection = new String[] {"Disable", "Enable", "Default"};
	/**
	 * Seven levels ordered from lowest at index 0 to highest at index 6.
	 */
	static final String[] priority = new String[]{"Very-Low", "Low", "Medium-Low", "Medium", "Medium-High", "High", "Very-High"};
	/**
	 * Six choices; the last, "None", has no number of seconds.
	 */
	static final String[] adaptiveSplitTimeout = new String[]{"10s", "30s", "60s", "90s", "120s", "None"};
	
	/**
	 * A class nested in an interface is implicitly public and static, so it is created without an
	 * enclosing instance.
	 */
	class TierValueEntry {
		int tier;
		int value;
		
		public TierValueEntry (int t, int v) {
			this.tier = t;
			value = v;
		}
		
		/**
		 * Parsing skips the first character and reads the tier up to ':', so "T0:30" gives tier 0
		 * and value 30. A value with a '.' is scaled by 100, so "T1:0.29;" gives value 29. A bad
		 * number sets both fields to -1. Text without ':' throws StringIndexOutOfBoundsException,
		 * which is not caught here.
		 */
		public TierValueEntry (String str) {
			try {
				tier = Integer.parseInt(str.substring(1, str.indexOf(":")));
				if (str.indexOf(".") < 0) { // not a float type
					if (str.endsWith(";")) {
						value = Integer.parseInt(str.substring(str.indexOf(":")+1, str.length()-1));
					}
					else {
						value = Integer.parseInt(str.substring(str.indexOf(":")+1));
					}
				}
				else {
					if (str.endsWith(";")) {
						value = Math.round(Float.parseFloat(str.substring(str.indexOf(":")+1, str.length()-1)) * 100);
					}
					else {
						value = Math.round(Float.parseFloat(str.substring(str.indexOf(":")+1)) * 100);
					}
				}
			}
			catch (NumberFormatException ne) {
				tier = -1;
				value = -1;
			}

		}
		
		public int getTier () {
			return tier;
		}
		/**
		 * Return a string of percent representation of this value in floating point.
		 * ex. 0.29
		 * @return
		 */
		public String percentValueToFloating () {
			// The value must not be negative. 29 gives "0.29", 50 gives "0.5" because a zero
			// second digit is dropped, and 100 gives "1.0".
			int intPart = value / 100;
			int fracPartFirst = (value % 100) / 10;
			int fracPartSecond = value % 10;
			return intPart + "." + fracPartFirst + ((fracPartSecond==0)? "": fracPartSecond);
		}
		
		/**
		 * Return a string of 100-base representation of this value.
		 * ex. 29 
		 * @return
		 */
		public String percentValue () {
			String[] p = percentValueToFloating().split("[.]");
			String ret = "";
			// An integer part of 1 means value 100. Otherwise a one-digit fraction is padded, so
			// "0.5" becomes "50".
			if (Integer.parseInt(p[0])==1) {
				ret = "100";
			}
			else {
				ret = p[1];
				if (ret.length() == 1) ret+="0";
			}
			return ret;
		}
		// return tierRatio format (i.e. T0:1.0)
		public String toTierRatioString () {
			return "T"+tier+":"+percentValueToFloating();
		}
		
		// Return tierPriority format.
		public String toTierPriorityString () {
			// Writes the raw value without scaling, whereas toTierRatioString writes it in
			// hundredths, as in "T0:29" against "T0:0.29".
			return "T"+tier+":"+value;
		}
		
		public String toString () {
			return toTierPriorityString();
		}
	}
	
	/**
	 * This entry represents an attribute of the Media Extent list of a tier.
	 *
	 */
	class TierMEListEntry {
		private int tier;
		private ArrayList<Long> value;
		
		/**
		 * Stores only each extent's uid, not the extent objects.
		 */
		public TierMEListEntry (int t, ArrayList<SASMediaExtent> v) {
			this.tier = t;
			if (value == null) {
				value = new ArrayList<Long>(); 
			}
			value.clear();
			for (int i=0; i < v.size(); i++) {
				value.add(v.get(i).getMediaExtentUid());
			}
		}
		
		public TierMEListEntry (int t, long[] v) {
			this.tier = t;
			if (value == null) {
				value = new ArrayList<Long>();
			}
			value.clear();
			for (int i=0; i < v.length; i++) {
				value.add(v[i]);
			}			
		}
		
		/**
		 * Null or empty input gives tier -1 and an empty list. "T2:0x1a,0x2b;" gives tier 2 with
		 * uids 26 and 43, and tokens without "0x" are read as decimal. Input "T2:" splits into one
		 * empty token, whose parse fails, so it also ends with tier -1 and an empty list.
		 */
		public TierMEListEntry (String str) {
			value = new ArrayList<Long>();
			if (str == null) {
				tier = -1;
				value.clear();
				return;
			}
			if (str.length()==0) {
				tier = -1;
				value.clear();
				return;
			}
			
			try {
				tier = Integer.parseInt(str.substring(1, str.indexOf(":")));
				// A trailing ';', as toAttrString writes it, ends the last uid.
				String[] tmp = str.substring(str.indexOf(":")+1).split("[,;]");
				for (int i=0; i < tmp.length; i++) {
					if (tmp[i].startsWith("0x")) {
						value.add(Long.parseLong(tmp[i].substring(2), 16 /*Hex*/));
					}
					else
						value.add(Long.parseLong(tmp[i]));
				}
			} catch (NumberFormatException ne) {
				tier = -1;
				value.clear();
			}
		}
		
		public int getTier () {
			return tier;
		}
		
		public ArrayList<Long> getUidList () {
			// Returns the internal list itself, so changes made by the caller show up in this
			// entry and in toAttrString.
			return value;
		}
		
		public String toAttrString () {
			if (value == null) {
				return "";
			}
			// An empty uid list yields "" without the tier prefix. Parsing that string back gives
			// tier -1, not the original tier.
			if (value.size() <=0) {
				return "";
			}
			
			String rc = "T"+tier+":";
			for (int i=0; i < value.size(); i++) {
				// Uids 26 and 43 on tier 2 produce "T2:0x1a,0x2b;", which the String constructor
				// reads back to the same values.
				rc = rc + "0x"+Long.toHexString(value.get(i));
				if (i+1 != value.size())
					rc = rc+",";
			}
			return rc+";";
		}
		
		public String toString () {
			return toAttrString();
		}
	}
	
	/**
	 * The keys fall into a pool group and a virtual volume group. Some suffixes, such as
	 * ApplSched, appear in both, so the prefix is what tells the two keys apart.
	 */
	public enum TieringAttribute
	{
		POOL_MELIST_FOR_TIER("VPDataTier.GlobalMETierGroup"),
		POOL_PRIORITY("VPDataTier.GlobalTierPriority"),
		/**
		 *  Pool migration reserve ratio.
		 * */
		POOL_MIGRATION_RESERVE_RATIO("VPDataTier.PostMigrateAvailSpc"),
		POOL_MIGRATION_SCHEDULE_TIME("VPDataTier.ApplSched"),
		POOL_MIGRATION_SCHEDULE_ATTRIBUTE("VPDataTier.TierAttrSchedOfAppl"),
		VV_OPTIMAL_DISTRIBUTION("VVDataTier.OptDataDistOnTier"),
		VV_MAX_TIER_SPACE("VVDataTier.MaxSpcOccupOnTier"),
		VV_PRIORITY("VVDataTier.LocalTierPriority"),
		VV_MIGRATION_SCHEDULE_TIME("VVDataTier.ApplSched"),
		VV_MIGRATION_SCHEDULE_ATTRIBUTE("VVDataTier.TierAttrSchedOfAppl");
		
		private String attributeKey;

		private TieringAttribute(String key)
		{
			this.attributeKey = key;
		}

		public String getAttributeKey()
		{
			return attributeKey;
		}
	}
}
