/*
 * Decodes a storage record held as bytes (data index 300, definition file "dsSAS.def") and joins
 * it with related objects and attributes held by a Device. The constructors call mapping, which
 * reads the counts and sizes from the bytes, and by default initAttribute, which caches the name,
 * comment and other text attributes read from the device. The size and membership methods scan the
 * device's data manager lists and keep the entries whose SAS uid equals this one. Setters write to
 * the device first and then update the cache. Tiering methods read multi-value attributes and
 * store the device's generation number, which later writes pass back, so each write first re-reads
 * its attribute.
 */
package jalterix.dataService;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.EIObject;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.dataServiceCode.TierMEListEntry;
import jalterix.dataService.dataServiceCode.TierValueEntry;
import jalterix.dataService.dataServiceCode.TieringAttribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import tool.Tool;

/**
 * One instance per record; the public count fields are snapshots taken by mapping and go stale
 * until mapping is called again.
 */
public class SAS extends EIObject{
		/**
		 * Hex form of the 8-byte unique ID, as built by getSASIdString; the -1 defaults on the
		 * numeric fields below mean mapping has not yet run.
		 */
		public String SASId = "";
		public int maxMECount = -1;
		public int MECount = -1;
		public long DASSize = -1;
		public long InodeTableSize = -1;
		public long DASCount = -1;
		public long DASAllocCount = -1;
		public int InodeAllocCount = -1;
		public int InodeCount = -1;
		/**
		 * Never assigned in this class; getThreshold asks the device each time instead.
		 */
		public SpaceThresholdDes spaceThres;
		/**
		 * Set only when the mount extra information offset is non-zero and the record is online,
		 * so it may stay null; getOpString and getCompletePercentage check for null.
		 */
		public MountStatusExtraInfor mountExtraInfor;
		/**
		 * Set to true by delMe before the delete request and reset only if that request throws
		 * AgentException or EIException.
		 */
		public boolean deleting = false;
		
		//Attribute value
		String name = "";
		String comment = "";
		private String virtualAttribute = "";
		private String sasCreatedByVVAttribute = "";
		private String VLvIndexAttribute = "";
		/**
		 * Index into dataServiceCode.valueOfPoolDistributeDataSection, or -1 when the attribute is
		 * empty or was never read.
		 */
		private int distributeDataSectionIdx = -1;
		/**
		 * Uses the same value table as the data section index, and the same -1 rule.
		 */
		private int distributeLDSectionIdx = -1;
		/**
		 * Index into dataServiceCode.priority, or -1 when no value matched.
		 */
		int migrationPriority = -1;
		
		/**
		 * Operation codes accepted by canDoOp.
		 */
		public static int OP_DELETE = 1;
		public static int OP_CREATE_VV = 2;
		public static int OP_DELETE_SAS_ME = 3;
		public static int OP_ADD_SAS_ME= 4;
		
		/**
		 * Results returned by canDoOp; STATUS_OK means that no check blocked the operation.
		 */
		public static int STATUS_OK = 0;
		public static int STATUS_MEMBER_UNMOUNTED_OP_IN_PROGRESS = 1;
		public static int STATUS_HAS_VOLUMES = 2;
		public static int STATUS_REACH_MAXIMUM_VOLUME_IN_A_POOL = 3;
		public static int STATUS_HAS_ONLY_ONE_ME = 4;
		public static int STATUS_DELETING_SASME = 5;
		
		long DeviceID = 0;
		/**
		 * Main constructor: the superclass parses the bytes against the definition file, then the
		 * device UID is kept for getDeviceID and mapping fills the fields, reading attributes from
		 * the device when initAttribute is true.
		 */
		public SAS(byte[] source,  Device device, boolean initAttribute) throws AgentException, EIException{
			super (source, 300, "dsSAS.def", device);
			DeviceID = device.getUID();
			mapping(initAttribute);
		}
		
		/**
		 * Fills the same numeric fields as mapping straight from the bytes, without a device;
		 * initAttribute is not called, so name, comment and the indexes keep their defaults.
		 */
		public SAS(byte[] source) throws AgentException, EIException{
			this.source = source;
			defFile = "dsSAS.def";
			dataIndex = 300;
			initKeys();
			//device is null
			SASId = getSASIdString();
			maxMECount = getMaxMECount();
			MECount = getActualMECount();
			DASSize = getDASsize();
			InodeTableSize = getInodeTableSize();
			DASCount = getDataAreaSectionsCountMECombined();
			InodeCount = getInodesCountMECombined();
			InodeAllocCount = getInodesCountAllocated();
			DASAllocCount = getDataAreaSectionsAllocatedCount();
			
			//mount extra info
			if (getMSEIO() != 0 && isOnline()) {
				try {
					mountExtraInfor = new MountStatusExtraInfor(getSASMountStatusExtraInfor(),
																device);
					} catch (Exception e) { e.printStackTrace(); }	
			}
			
		}
		public SAS(byte[] source,  Device device) throws AgentException, EIException{
			this(source, device, true);
		}
		/**
		 * Re-reads every count from the current bytes and returns this, so a caller can refresh
		 * and chain in one expression.
		 */
		public SAS mapping(boolean initAttribute) throws AgentException, EIException{
			SASId = getSASIdString();
			maxMECount = getMaxMECount();
			MECount = getActualMECount();
			DASSize = getDASsize();
			InodeTableSize = getInodeTableSize();
			DASCount = getDataAreaSectionsCountMECombined();
			InodeCount = getInodesCountMECombined();
			InodeAllocCount = getInodesCountAllocated();
			DASAllocCount = getDataAreaSectionsAllocatedCount();
			
			//mount extra info
			if (getMSEIO() != 0 && isOnline()) {
				try {
					mountExtraInfor = new MountStatusExtraInfor(getSASMountStatusExtraInfor(),
																device);
					} catch (Exception e) { e.printStackTrace(); }
				
			}
			// Passing false lets a caller refresh the numbers without device round-trips and copy
			// cached text values across with replaceAttribute.
			if (initAttribute) initAttribute();
			return this;
		}
		
		public SAS mapping() throws AgentException, EIException{
			return mapping(true);	
		}
		
		public long getDeviceID(){
			
			return DeviceID;
		}
		/**
		 * Two separate device calls; used only on the path where the device cannot return several
		 * attributes at once.
		 */
		private void initNameAndComment() throws AgentException, EIException{
			name = device.getDataServiceAttribute(this, dataServiceCode.virtualObjAttribute[0]);
			comment = device.getDataServiceAttribute(this, dataServiceCode.virtualObjAttribute[1]);
		}
		
		/**
		 * Does nothing while offline, so every cached attribute keeps its earlier value. Devices
		 * that support multiple attributes are served by one batched request; the others get one
		 * request per key.
		 */
		public void initAttribute() throws AgentException, EIException{
			if (!isOnline())
				return;
			String distrubuteDataSection = null;
			String distrubuteLDSection = null;
			
			// The batched path is the only one that also refreshes the tiering attributes, through
			// updateAllTieringAttribute.
			if (device.supportMultipleAttributes()) {
				String[] keys = new String[] { 
						dataServiceCode.virtualObjAttribute[0],
						dataServiceCode.virtualObjAttribute[1],
						dataServiceCode.virtualObjAttribute[2],
						dataServiceCode.virtualObjAttribute[22],
						dataServiceCode.EonstorDSAttribute.VLvIndex.getAttributeKey(),
						dataServiceCode.preDefinedObjAttribute[7],
						dataServiceCode.preDefinedObjAttribute[11],
						dataServiceCode.EonstorDSAttribute.SectionAllocationSystemMediaExtentMigrationPriority.getAttributeKey()};
								
				// Every key is read with "" as the default, so on this path a missing key empties
				// the cached value instead of leaving it null.
				HashMap<String, String> map =  device.getDataServiceAttribute(this, keys);
				name = device.getHashMapValue(map, dataServiceCode.virtualObjAttribute[0], "");
				comment = device.getHashMapValue(map, dataServiceCode.virtualObjAttribute[1], "");
				virtualAttribute = device.getHashMapValue(map, dataServiceCode.virtualObjAttribute[2], "");
				sasCreatedByVVAttribute = device.getHashMapValue(map, dataServiceCode.virtualObjAttribute[22], "");
				VLvIndexAttribute = device.getHashMapValue(map, dataServiceCode.EonstorDSAttribute.VLvIndex.getAttributeKey(), "");
				distrubuteDataSection = device.getHashMapValue(map, dataServiceCode.preDefinedObjAttribute[7], "");
				distrubuteLDSection = device.getHashMapValue(map, dataServiceCode.preDefinedObjAttribute[11], "");
				String priVal = device.getHashMapValue(map, dataServiceCode.EonstorDSAttribute.SectionAllocationSystemMediaExtentMigrationPriority.getAttributeKey(), "");
				// Exact, case-sensitive match against the priority table; when nothing matches,
				// migrationPriority keeps its previous value.
				if (priVal != null && priVal.length() > 0){
					for (int i = 0; i < dataServiceCode.priority.length; i++ ){
						if (priVal.equals(dataServiceCode.priority[i])){
							migrationPriority = i;
							break;
						}
					}
				}
				updateAllTieringAttribute();

			} else {
				initNameAndComment();
				virtualAttribute = device.getDataServiceAttribute(this, dataServiceCode.virtualObjAttribute[2]);
				sasCreatedByVVAttribute = device.getDataServiceAttribute(this, dataServiceCode.virtualObjAttribute[22]);
				VLvIndexAttribute = device.getDataServiceAttribute(this, dataServiceCode.EonstorDSAttribute.VLvIndex.getAttributeKey());

				// On older devices the distribute and priority values stay null, so the index
				// blocks below leave both indexes unchanged.
				if (device.support371DataService()) {
					distrubuteDataSection = device.getDataServiceAttribute(this, dataServiceCode.preDefinedObjAttribute[7]);
					distrubuteLDSection = device.getDataServiceAttribute(this, dataServiceCode.preDefinedObjAttribute[11]);
					initMigrationPriority();
				}
			}
		
			// null leaves the index unchanged and "" resets it to -1; any other text takes the
			// position of its first case-insensitive match, e.g. a value equal to table entry 2
			// gives 2, and a value matching no entry keeps the old index.
			if (distrubuteDataSection != null) {
				if (distrubuteDataSection.equals(""))
					distributeDataSectionIdx = -1;
				else
					try {
						for (int i = 0; i < dataServiceCode.valueOfPoolDistributeDataSection.length; i++) {
				            if (distrubuteDataSection.equalsIgnoreCase(dataServiceCode.valueOfPoolDistributeDataSection[i])){
				            	distributeDataSectionIdx = i;	
				            break;
				            }
				        }

			        } catch (NumberFormatException e) {
			        	distributeDataSectionIdx = -1;
			        }
					
		    }
		
			// Same lookup as the data section, and it also uses the
			// valueOfPoolDistributeDataSection table.
			if (distrubuteLDSection != null) {
				if (distrubuteLDSection.equals(""))
					distributeLDSectionIdx = -1;
				else
					try {
						for (int i = 0; i < dataServiceCode.valueOfPoolDistributeDataSection.length; i++) {
				            if (distrubuteLDSection.equalsIgnoreCase(dataServiceCode.valueOfPoolDistributeDataSection[i])){
				            	distributeLDSectionIdx = i;	
				            break;
				            }
				        }

			        } catch (NumberFormatException e) {
			        	distributeLDSectionIdx = -1;
			        }
					
		    }


		}
		
		/**
		 * val must be a valid index into dataServiceCode.priority, otherwise the array access
		 * throws before anything is written. While offline, setAttribute returns without writing,
		 * yet the cached value still changes.
		 */
		public void setMigrationPriority(int val) throws AgentException, EIException{
			setAttribute(dataServiceCode.EonstorDSAttribute.SectionAllocationSystemMediaExtentMigrationPriority.getAttributeKey(), 
						dataServiceCode.priority[val]);
			migrationPriority = val;
		}
		
		/**
		 * Used on the per-key path; leaves migrationPriority unchanged when the attribute is null
		 * or matches no table entry.
		 */
		private void initMigrationPriority() throws AgentException, EIException{
			String priVal = device.getDataServiceAttribute(this, 
					dataServiceCode.EonstorDSAttribute.SectionAllocationSystemMediaExtentMigrationPriority.getAttributeKey());
			if (priVal != null){
				for (int i = 0; i < dataServiceCode.priority.length; i++) {
					if (priVal.equals(dataServiceCode.priority[i])){
						migrationPriority = i;	
						return;
					}
				}
			}
		}
		public int getMigrationPriority(){
			return migrationPriority;
		}
		
		/**
		 * Copies only the cached text attributes and indexes from an older instance of the same
		 * record, so a refresh made with mapping(false) keeps what was read before.
		 */
		public void replaceAttribute (SAS oldSAS){
			name = oldSAS.getName();
			comment = oldSAS.getComment();
			virtualAttribute = oldSAS.getVirtualAttribute();
			sasCreatedByVVAttribute = oldSAS.getSasCreatedByVVAttribute();
			VLvIndexAttribute = oldSAS.getVLvIndexAttribute();
			distributeDataSectionIdx = oldSAS.getDistributeDataSectionIdx();
			distributeLDSectionIdx = oldSAS.getDistributeLDSectionIdx();
			migrationPriority = oldSAS.getMigrationPriority();
		}
		
		/**
		 * The cache changes only after setAttribute returns, so an exception leaves the old value
		 * in place.
		 */
		public void setVirtualAttribute(String val) throws AgentException, EIException{
			if (!isOnline())
				return;
			setAttribute(dataServiceCode.virtualObjAttribute[2], val);
			virtualAttribute = val;
		}
		/**
		 * Unlike setVirtualAttribute, any failure still updates the local value, so the cache can
		 * differ from what the device holds.
		 */
		public void setVirtualAttributeWhatEver(String val) { 
			if (!isOnline())
				return;
			try {
				setVirtualAttribute (val);
			} catch (Exception ex) {
				virtualAttribute = val;
			}
		}
		public void setName(String val) throws AgentException, EIException{
			if (!isOnline())
				return;
			setAttribute(dataServiceCode.virtualObjAttribute[0], val);
			name = val;	
		}
		/**
		 * Same rule as setVirtualAttributeWhatEver: the name is cached even when the device write
		 * fails.
		 */
		public void setNameWhatEver(String val) { 
			if (!isOnline())
				return;
			try {
				setName (val);
			} catch (Exception ex) {
				name = val;
			}
		}
		public void setComment(String val) throws AgentException, EIException{
			if (!isOnline())
				return;
			setAttribute(dataServiceCode.virtualObjAttribute[1], val);
			comment = val;
			
		}
		/**
		 * Same rule: the comment is cached even when the device write fails.
		 */
		public void setCommentWhatEver(String val) { 
			if (!isOnline())
				return;
			try {
				setComment (val);
			} catch (Exception ex) {
				comment = val;
			}	
		}
		/**
		 * index must be within valueOfPoolDistributeDataSection; the call is silently ignored
		 * while offline or on devices without support371DataService.
		 */
		public void setDistributeDataSection(int index) throws AgentException, EIException{
			if (!isOnline())
				return;
			if (!device.support371DataService())
				return;
			setAttribute(dataServiceCode.preDefinedObjAttribute[7], dataServiceCode.valueOfPoolDistributeDataSection[index]);
			distributeDataSectionIdx = index;	
		}
		/**
		 * Writes a value from the same table as the data section setting.
		 */
		public void setDistributeLDSection(int index) throws AgentException, EIException{
			if (!isOnline())
				return;
			if (!device.support371DataService())
				return;
			setAttribute(dataServiceCode.preDefinedObjAttribute[11], dataServiceCode.valueOfPoolDistributeDataSection[index]);
			distributeLDSectionIdx = index;	
		}
		public String getVirtualAttribute() {
			return virtualAttribute;
		}

		public String getSasCreatedByVVAttribute() {
			return sasCreatedByVVAttribute;
		}
		
		public String getVLvIndexAttribute() {
			return VLvIndexAttribute;
		}
		
		/**
		 * Returns 0 when the attribute is empty or not numeric, because the parse exception is
		 * swallowed.
		 */
		public int getVLvIndexValue(){
			int vlvindex = 0;
			try{
				vlvindex = Integer.parseInt(getVLvIndexAttribute());
			}catch (Exception e){
			}
			return vlvindex;
		}
		
		/**
		 * Parses the first "/" field as hexadecimal, e.g. "1A/3" gives 26; an empty attribute
		 * gives the text "", which fails to parse, so the result is 0.
		 */
		public long getVLvId(){
			try{
				return Long.parseLong(getVLvIdString(),16);
			}catch (Exception e){
				return 0;
			}
		}
		
		public String getVLvIdString(){

			try{
				// For an attribute without "/", split returns the whole string; "0" is returned
				// only if an exception occurs, such as a null attribute.
				return getSasCreatedByVVAttribute().split("[/]")[0];
			}catch(Exception ex){
				return "0";
			}
		}
		
		public String getVLvPartName(){

			try{
				// "1A/3" gives "3"; with no "/" there is no index 1, and the exception turns into
				// "".
				return getSasCreatedByVVAttribute().split("[/]")[1];
			}catch(Exception ex){
				return "";
			}
		}
		
		public String getName() {
			return name;
		}		
		
		public String getComment() {
			return comment;
		}
		
		public int getDistributeDataSectionIdx(){
			return distributeDataSectionIdx;
		}
		
		/**
		 * Returns "N/A" on devices without support371DataService or when no index was matched.
		 */
		public String getDistrubuteDataSection() {
			if (device.support371DataService() && distributeDataSectionIdx != -1)
				return dataServiceCode.valueOfPoolDistributeDataSection[distributeDataSectionIdx];
			return "N/A"; 
		}

		public int getDistributeLDSectionIdx(){
			return distributeLDSectionIdx;
		}
		
		public String getDistrubuteLDSection() {
			if (device.support371DataService() && distributeLDSectionIdx != -1)
				return dataServiceCode.valueOfPoolDistributeDataSection[distributeLDSectionIdx];
			return "N/A"; 
		}
		/**
		 * Total section count times section size, shifted right by 10; e.g. 1000 sections of size
		 * 1048576 give 1048576000 >> 10 = 1024000.
		 */
		public long getPoolSize(){ 
			
			return ((DASCount*getDASsize()) >>10);
			
		}
		
		public long getMaxSize(){ 
			
			// Same formula as getPoolSize, but with the maximum section count from the record
			// instead of the current total.
			return ((getMaximumSectionCount()*getDASsize()) >>10);
			
		}
		
		/**
		 * Sum of the used sizes of the virtual volumes, minus the allocated-section size, scaled
		 * as in getPoolSize; the result is the negative of getDataServiceUsedSize.
		 */
		public long getPoolUsedSize(){
			long size = 0;
			Iterator i = getBelongVirtualVol().iterator();
			while (i.hasNext()){
				BAT vv = (BAT)i.next();
				size += vv.getVVUsedSize();
			}
			
			size -= ((DASAllocCount*getDASsize()) >>10);
			return size;
		}
		
		/**
		 * Allocated sections scaled as in getPoolSize, minus what the virtual volumes report as
		 * used; e.g. an allocated size of 10 with volumes using 4 gives 6.
		 */
		public long getDataServiceUsedSize(){
			long size = 0;
			Iterator i = getBelongVirtualVol().iterator();
			while (i.hasNext()){
				BAT vv = (BAT)i.next();
				size += vv.getVVUsedSize();
			}
			
			return ((DASAllocCount*getDASsize()) >>10) - size;
		}
		
		/**
		 * Adds the used size of each non-virtual-volume BAT that has a positive getActActualTime,
		 * then the data service usage of every distinct SAS reached through this pool's BATs.
		 */
		public long getSnapshotVCVMSize(){
			long allocSize = 0;
			ArrayList<BAT> batList = getBelongBAT();
			for (BAT bat : batList){
				if (!bat.isVirtualVolume() && bat.getActActualTime() > 0){
					allocSize += bat.getBATUsedSize();
				}
			}
			
			ArrayList<SAS> sasList = getBelongSAS();
			for (SAS sas : sasList){
				allocSize += sas.getDataServiceUsedSize();
			}
			
			return allocSize;
		}

		/**
		 * Sums the minimum sizes of the BAS objects that own this pool's virtual volumes.
		 */
		public long getMinReserveSize(){
			long size = 0;
			ArrayList vvList = getBelongVirtualVol();
			Iterator i = vvList.iterator();
			while (i.hasNext()){
				BAT vv = (BAT)i.next();
				BAS bas = null;
				// A volume with no owning BAS reserves nothing.
				if ((bas = vv.getOwnBAS()) != null){
					size += bas.getMinVirtualVolSize();
				}
			}
			return size;			
		}

		/**
		 * Each volume counts as the larger of its minimum size and its used size; e.g. minimum 100
		 * with 40 used counts 100, while 150 used counts 150.
		 */
		public long getPoolAllCreatedVVSize() {
			long size = 0;
			for (Iterator i = getBelongVirtualVol().iterator(); i.hasNext();){
				BAT vvi = (BAT)i.next();
				BAS bas = null;
				if ((bas = vvi.getOwnBAS()) != null && bas.getMinVirtualVolSize() > vvi.getVVUsedSize()){
					size += bas.getMinVirtualVolSize();
				} else {
					size += vvi.getVVUsedSize();
				}
			}
				
			return size;			
		}
		/**
		 * Value set by setPoolAvailableSize; -1, or any negative value, makes getPoolAvailableSize
		 * compute the figure live.
		 */
		private long PoolAvailableSize = -1L;
		/**
		 * Pool size minus the unused part of each BAT's minimum size, minus the allocated size,
		 * floored at 0; e.g. pool 1000, allocated 300 and one BAT with minimum 100 and 40 used
		 * give 1000 - 60 - 300 = 640. It scans all BATs of the pool, not only virtual volumes.
		 */
		public long getPoolAvailableCurrentSize() {
			long subTotal = 0;
			for (Iterator i = getBelongBAT().iterator(); i.hasNext();){
				BAT vvi = (BAT)i.next();
				BAS bas = null;
				if ((bas = vvi.getOwnBAS()) != null && bas.getMinVirtualVolSize() > vvi.getVVUsedSize()){
					subTotal += (bas.getMinVirtualVolSize() - vvi.getVVUsedSize());
				}
			}
				
			long ret = getPoolSize() - subTotal - ((DASAllocCount*getDASsize()) >>10);
			return ret < 0? 0 : ret;			
		}
		
		public long getPoolAvailableSize() {
			if (PoolAvailableSize >= 0)
				return PoolAvailableSize;
			else
				return getPoolAvailableCurrentSize();
		}
		
		public void setPoolAvailableSize(long size) {
			this.PoolAvailableSize = size;
		}
		
		public int getPoolUsedPercentage(){
			// The double cast keeps the fraction until the final truncation; e.g. pool 1000 with
			// 640 available gives 36.
			return (int)((double)(getPoolSize() - getPoolAvailableSize()) / getPoolSize() *100);
		}
		
		public byte[] getSource(){
			return source;
		}
		/**
		 * Prints the 8 ID bytes from the last to the first, two hex digits each, so the result
		 * always has 16 upper-case characters; if id[0] is 0x1A and the others are zero, the
		 * result ends in "1A".
		 */
		public String getSASIdString(){
			StringBuffer rc = new StringBuffer(); 
			byte id[] = getByteValue("SectionAllocationSystemUniqueID");
			for (int i = 7; i >= 0; i--){
				rc.append(Integer.toHexString((id[i] & 0xf0) >> 4));
				rc.append(Integer.toHexString(id[i] & 0xf));
			}
			return rc.toString().toUpperCase();
		}
		
		public long getSASUid(){
			return getLongValue("SectionAllocationSystemUniqueID");
		}
		/**
		 * Returns one two-element Vector per media extent of this SAS, holding the LD/LV id and
		 * then the partition index.
		 */
		public ArrayList getLdLvInfo(){		
			ArrayList id = new ArrayList();
			// Wraps the manager's list for synchronized access but walks it by index, not over a
			// copy.
			List SAS_MEs = Collections.synchronizedList( device.dataManager.getEIObjects(21));
			for (int i=0;i<SAS_MEs.size();i++){
				SASMediaExtent ext = (SASMediaExtent) SAS_MEs.get(i);
				if (ext.getSASUid() == getSASUid()){
					Vector vec = new Vector();
					vec.add(new Integer(ext.getLdLvId()));
					vec.add(new Integer(ext.getPartitionIndex())); //partition index, not partition tag
					id.add(vec);
				}
			}
			return id;
		}
		
		public int getStatus(){
			return getIntValue("SASStatusFlags");
		}
		
		public String getOpString(){
			
			if (!isOnline())
				return "";
			
			// Returns "" when no extra check information was parsed, including when mapping
			// skipped the parse.
			if (mountExtraInfor == null || mountExtraInfor.checkExtraInfor == null)
			{
				return "";
			}
			int status = Tool.getInt(mountExtraInfor.checkExtraInfor.getSCEI(), 0,2);
			
				// Only the bits from bit 5 upward are kept; e.g. 0x40 gives 2, "Initializing, ",
				// while 0x60 gives 3, which falls to the default and returns "".
				status = status >> 5;
				String ret = "";
				switch (status){
				
				case 1:
					ret = "Creating, ";
					break;
				case 2:
					ret = "Initializing, ";
					break;
				default:
					break;
				}
				return ret;
		}
		
		public int getCompletePercentage(){
			
			if (!isOnline())
				return 0;
			
			if (mountExtraInfor == null || mountExtraInfor.checkExtraInfor == null)
			{
				return 0;
			}
			// Keeps only the low 8 bits of the value that Tool.getInt returns for arguments 2 and
			// 4.
			return Tool.getInt(mountExtraInfor.checkExtraInfor.getSCEI(), 2,4) & 0xff;
		}
		
		public int getMSEIO (){
			
			return getIntValue("SASMountStatusExtraInforOffset");
		}
		
		public int getSASMSEIL(){
				
				// Reads at the extra information offset, so the result depends on that offset
				// being non-zero.
				return Tool.getInt(source, getMSEIO(), 2);
		}


		public int getMaxMECount(){
			return	getIntValue("MaximumMediaExtentCount");
		}
		
		public int getActualMECount(){
			return	getIntValue("ActualMediaExtentCount");
		}
		
		/**
		 * Equals 2 to the power (DataAreaSectionSize - 1), because the +9 and -10 combine into a
		 * single -1; e.g. 21 gives 1 << 20 = 1048576. The shift is done in int before widening to
		 * long.
		 */
		public long getDASsize(){
			return (1<<(getDataAreaSectionSize() + 9 - 10));
		}
		
		/**
		 * 2 to the power of the entry size field; e.g. 6 gives 64.
		 */
		public long getInodeTableSize(){
			return (1<<(getInodeTableEntrySize()));
		}
		
		public int getDataAreaSectionSize(){
			return getIntValue("DataAreaSectionSize");
		}
		
		public int getInodeTableEntrySize(){
			return	getIntValue("InodeTableEntrySize");
		}
		
		public int getInodesCountMECombined(){
			return	getIntValue("TotalNumberOfInodes");
		}
		
		public int getInodesCountAllocated(){
			return	getIntValue("NumberOfInodesAlreadyAllocated");
		}
		
		public long getDataAreaSectionsCountMECombined(){
			return	getLongValue("TotalNumberOfDataAreaSections");
		}
		
		public long getDataAreaSectionsAllocatedCount(){
			return	getLongValue("NumberOfDataAreaSectionsAlreadyAllocated");
		}
		public long getMaximumSectionCount(){
			return	getLongValue("MaximumSectionCount");	
		}
		/**
		 * The three restore operations send the same first argument (8) and differ only in the
		 * second; 1, 256 and 512 follow the same pattern as the status bits read by isOnline,
		 * isInconsistencies and isRecoveredButDataSuspected.
		 */
		public void bringOnline() throws AgentException, EIException{
			
			device.setSAS_Online_Recover_ClearSuspectData (this, 
			8, 
			1,
			0);
		}
		public void recover() throws AgentException, EIException{
			
			device.setSAS_Online_Recover_ClearSuspectData (this, 
			8, 256,
			0);
		}
		
		public void clearSuspectData() throws AgentException, EIException{
			device.setSAS_Online_Recover_ClearSuspectData (this, 8,
					512, 0);
		}
		/**
		 * Sets the deleting flag first, so code that runs during the request already sees it; on
		 * failure the flag is cleared and the same exception is rethrown.
		 */
		public void delMe() throws AgentException, EIException{
			deleting = true; 
			System.err.println("Del SAS: " + this);
			try{
				device.deleteSAS(this);
			} catch (AgentException aEx) {
				deleting = false;
				throw aEx;
			} catch (EIException eEx) {
				deleting = false;
				throw eEx;
			}

		}
		/**
		 * Keeps the media extents from list 21 whose SAS uid matches; contains skips duplicates.
		 * The list is copied first, so it is not iterated directly.
		 */
		public ArrayList getBelongMediaExtent(){
			ArrayList rc = new ArrayList();
			ArrayList SASMElist = new ArrayList(device.dataManager.getEIObjects(21));
			for (Iterator i = SASMElist.iterator(); i.hasNext();){
				SASMediaExtent ext = (SASMediaExtent)i.next();
				if (ext.getSASUid() == getSASUid()  && !rc.contains(ext))
					rc.add(ext);
			}
			return rc;
		}
		
		public ArrayList getBelongBAS(){
			ArrayList rc = new ArrayList();
			ArrayList BASs = new ArrayList(device.dataManager.getEIObjects(22));
			for (Iterator i = BASs.iterator(); i.hasNext();){
				BAS bas = (BAS)i.next();
				if (bas.getSASUid() == getSASUid())
					rc.add(bas);
			}
			return rc;
		}
		
		/**
		 * Collects the distinct SAS objects that this pool's BATs report belonging to; the
		 * contains check relies on equals, which compares unique IDs.
		 */
		public ArrayList getBelongSAS(){
			ArrayList rc = new ArrayList();
			ArrayList BATs = getBelongBAT();
			for (Iterator i = BATs.iterator(); i.hasNext();){
				BAT bat = (BAT)i.next();
				SAS sas = null;
				if ((sas = bat.getBelongSAS()) != null && !rc.contains(sas))
					rc.add(sas);
			}
			return rc;
			
		}

		public ArrayList getBelongBAT(){
			ArrayList rc = new ArrayList();
			ArrayList BATs = new ArrayList(device.dataManager.getEIObjects(23));
			for (Iterator i = BATs.iterator(); i.hasNext();){
				BAT bat = (BAT)i.next();
				if (bat.getSASUid() == getSASUid())
					rc.add(bat);
			}
			return rc;
		}
		
		public ArrayList getBelongSMS(){
			ArrayList rc = new ArrayList();
			ArrayList SMSs = new ArrayList(device.dataManager.getEIObjects(31));
			for (Iterator i = SMSs.iterator(); i.hasNext();){
				SMS sms = (SMS)i.next();
				if (sms.getSASUid() == getSASUid() && !rc.contains(sms))
					rc.add(sms);
			}
			return rc;
		}
		
		/**
		 * Gathers the SMS objects of every SAS from getBelongSAS, each SMS listed once.
		 */
		public ArrayList getSMSOfBelongSAS(){
			ArrayList belongSAS = getBelongSAS();
			ArrayList ret = new ArrayList();
			for (Iterator i = belongSAS.iterator(); i.hasNext();){
				SAS sas = (SAS)i.next();
				for (Iterator j = sas.getBelongSMS().iterator(); j.hasNext();){
					SMS sms = (SMS)j.next();
					if (!ret.contains(sms))
						ret.add(sms);	
				}
			}
			return ret;
		}
		
		public ArrayList getBelongSMP(){
			ArrayList rc = new ArrayList();
			ArrayList SMPs = new ArrayList(device.dataManager.getEIObjects(32));
			for (Iterator i = SMPs.iterator(); i.hasNext();){
				SMP smp = (SMP)i.next();
				if (smp.getSASUid() == getSASUid())
					rc.add(smp);
			}
			return rc;
		}
		
		public ArrayList getBelongBASforVirtualVol(){
			ArrayList rc = new ArrayList();
			ArrayList BASs = new ArrayList(device.dataManager.getEIObjects(34));
			for (Iterator i = BASs.iterator(); i.hasNext();){
				BAS bas = (BAS)i.next();
				if (bas.getSASUid() == getSASUid())
					rc.add(bas);
			}
			return rc;
		}
		
		public ArrayList getBelongBASforVirtualSnapshot(){
			ArrayList rc = new ArrayList();
			ArrayList BASs = new ArrayList(device.dataManager.getEIObjects(39));
			for (Iterator i = BASs.iterator(); i.hasNext();){
				BAS bas = (BAS)i.next();
				if (bas.getSASUid() == getSASUid())
					rc.add(bas);
			}
			return rc;
		}
		
		
		/**
		 * Filters list 35 on two conditions, the virtual-volume flag and the SAS uid, while
		 * getBelongBAT filters list 23 on the uid alone.
		 */
		public ArrayList getBelongVirtualVol(){
			ArrayList rc = new ArrayList();
			ArrayList VVs = new ArrayList(device.dataManager.getEIObjects(35));
			for (Iterator i = VVs.iterator(); i.hasNext();){
				BAT vv = (BAT)i.next();
				if (vv.isVirtualVolume() && vv.getSASUid() == getSASUid())
					rc.add(vv);
			}
			return rc;
		}
		
		public ArrayList getBelongVirtualSnapshot(){
			ArrayList rc = new ArrayList();
			ArrayList VVs = new ArrayList(device.dataManager.getEIObjects(36));
			for (Iterator i = VVs.iterator(); i.hasNext();){
				BAT vv = (BAT)i.next();
				if (vv.getSASUid() == getSASUid() && !rc.contains(vv))
					rc.add(vv);
			}
			return rc;
		}
		
		/**
		 * First pass: a media extent of this SAS on the given LD/LV id, where a partIndex of -1
		 * matches any partition.
		 */
		public boolean containsPartition(int ldlvid, int partIndex){
			
			boolean rc = false;
			 ArrayList SAS_MEs = new ArrayList(device.dataManager.getEIObjects(21));
			for (int i=0;i<SAS_MEs.size();i++){
				SASMediaExtent ext = (SASMediaExtent) SAS_MEs.get(i);
				if (ext.getSASUid() == getSASUid()) {
					if (ext.getLdLvId() == ldlvid && (partIndex == -1 || ext.getPartitionIndex() == partIndex)){
						return true;
					}
				}
			}
			
			// Second pass, only when the device has no LD object for that id: any media extent on
			// that id, whatever SAS it belongs to, whose partition tag (not index) equals
			// partIndex.
			if (device.getLDObject(ldlvid) == null){
				for (Iterator i = SAS_MEs.iterator(); i.hasNext();){
					SASMediaExtent ext = (SASMediaExtent) i.next();
					if (ext.getLdLvId() == ldlvid && ext.getPartitionTag() == partIndex){
						return true;
					}
				}
			}
			
			return rc;
		}
		
		/**
		 * Everything from the extra information offset to the end of the record; the byte count is
		 * the record length minus the offset.
		 */
		public byte [] getSASMountStatusExtraInfor(){
			return Tool.getByte(source, getMSEIO(), source.length - getMSEIO());
		}
		
		public void setAttribute(String key, String value) throws AgentException, EIException{
			if (!isOnline())
				return;
			device.setDataServiceObjectLabel(this, key, value);

		}
		/**
		 * Any failure is printed and gives null, so callers must check for null.
		 */
		public SpaceThresholdDes getThreshold(){
			try{
				return device.getSpaceThreadHold(this);

			}catch (Exception e){
				e.printStackTrace();
			}
			return null;
		}
		/**
		 * Any failure, including a null threshold, is printed and gives 0.
		 */
		public int getThresholdCount(){
			try{
				return device.getSpaceThreadHold(this).getThresholdCount();

			}catch (Exception e){
				e.printStackTrace();
			}
			return 0;

		}
		
		public boolean isOnline(){

			// Online means bit 0 of the status flags is clear; e.g. status 0x21 is offline.
			return ((getStatus() & 1) != 1);
		}
		public boolean isInconsistencies(){

			if ((getStatus() & 0x100) == 0x100)
				return true;
			else
				return false;
		}
		public boolean isRecoveredButDataSuspected(){

			if ((getStatus() & 0x200) == 0x200)
				return true;
			else
				return false;
		}
		public String getStatusString(){

			
			String ret = "";
			if (isOnline())
				ret += "On line";
			else
				ret += "Off-line";

			if (isInconsistencies())
				ret += ", Inconsistencies in repository";

			if (isRecoveredButDataSuspected())
				ret += ", Inconsistencies were recovered";
			return ret;
				
		}
		public int getMountState(){

			// Two-bit field at bits 4 and 5, giving 0 to 3; e.g. status 0x21 gives 2, "Mount
			// failed, ".
			return (getStatus() & 0x30) >> 4;

		}
		/**
		 * Reads the same bits as getMountState.
		 */
		public int getCreateDeleteState(){
			return (getStatus() & 0x30) >> 4;
		}
		public String getMountStateString(){
			String ret = "";
			switch (getMountState()){
			case 0:
				ret += "Unmounted or Operation-in-progress, ";
				break;

			case 1:
				ret += "Mount succeeded, ";
				break;

			case 2:
				ret += "Mount failed, ";
				break;

			case 3:
				ret += "Mount succeeded but data may be suspect, ";
				break;

			default:

				break;
			}

			return ret;
		}	
			
		/**
		 * Adds each logical drive, then each logical volume, that some media extent of this SAS
		 * uses; the inner break adds each object once, but the media extent list is rebuilt for
		 * every candidate.
		 */
		public ArrayList getBelongLdLvs(){
			ArrayList vols = new ArrayList();
			for (Iterator i = device.dataManager.getEIObjects(12).iterator(); i.hasNext();){
				LogicalDrive Ld = (LogicalDrive)i.next();
				for (Iterator j = getBelongMediaExtent().iterator(); j.hasNext();){
					SASMediaExtent dME = (SASMediaExtent) j.next();
					if (Ld.getId() == dME.getLdLvId()){
						vols.add(Ld);
						break;
					}

				}
			}

			for (Iterator i = device.dataManager.getEIObjects(13).iterator(); i.hasNext();){
				LogicalVolume Lv = (LogicalVolume)i.next();
				for (Iterator j = getBelongMediaExtent().iterator(); j.hasNext();){
					SASMediaExtent dME = (SASMediaExtent) j.next();
					if (Lv.getId() == dME.getLdLvId()){
						vols.add(Lv);
						break;
					}
				}
			}
			return vols;

		}
		

		public ArrayList getBelongLds(){
			ArrayList vols = new ArrayList();
			for (LogicalDrive ld : (ArrayList<LogicalDrive>)device.dataManager.getEIObjects(12)){
				for (SASMediaExtent sasME : (ArrayList<SASMediaExtent>)getBelongMediaExtent()){
					if (ld.getId() == sasME.getLdLvId()){
						vols.add(ld);
						break;
					}
				}
			}
			return vols;
		}
		

		/**
		 * Identity is the unique ID from the bytes, so two instances built from the same record at
		 * different times are equal.
		 */
		public boolean equals(Object obj){
			if (obj instanceof SAS)
			{
				if (getSASUid() == ((SAS)obj).getSASUid())
					return true;
			}
			return false;
		}
	
		/**
		 * A pool is any SAS whose cached virtual attribute is non-empty; before initAttribute
		 * runs, it stays empty and this returns false.
		 */
		public boolean isPool(){
			if (getVirtualAttribute() == null ||  getVirtualAttribute().length() == 0)
				return false;
			return true;
		}
		
		public boolean isRemoteSAS(){
			if (getRemoteMediaExtent() != null)
				return true;
			return false;
		}
		
		/**
		 * Returns the first remote media extent in list 41 whose data service volume ID equals the
		 * logical media ID of one of this SAS's media extents, or null.
		 */
		public RemoteMediaExtent getRemoteMediaExtent() {
			ArrayList remoteDriveList = new ArrayList(device.dataManager
					.getEIObjects(41));
			for (SASMediaExtent me : (ArrayList<SASMediaExtent>)getBelongMediaExtent()){
				for (RemoteMediaExtent rMe : (ArrayList<RemoteMediaExtent>)remoteDriveList){
					if (rMe.getDataServiceVolumeID() == me.getLogicalMediaID())
						return rMe;		
				}
			}
			return null;
		}
		
		
		/**
		 * True when a BAT's uid equals a media extent's logical media ID, or when a remote media
		 * extent is linked; always false on devices without support371DataService.
		 */
		public boolean isSASCreatedByBAT(){
			if (!device.support371DataService())
				return false;
			
			ArrayList batList = new ArrayList(device.dataManager
					.getEIObjects(23));
			for (SASMediaExtent me : (ArrayList<SASMediaExtent>)getBelongMediaExtent()){
				for (BAT bat : (ArrayList<BAT>)batList){
					if (bat.getBATUid() == me.getLogicalMediaID())
						return true;
				}
			}
			
			if (getRemoteMediaExtent() != null )
				return true;
			
			return false;
		}
		
		/**
		 * The first BAT found ends both loops, so media extent order decides which one is
		 * returned.
		 */
		public BAT getOwnBATBySASMe(){
			if (!device.support371DataService())
				return null;
			BAT tmpbat = null;
			ArrayList batList = new ArrayList(device.dataManager
					.getEIObjects(23));
			for (SASMediaExtent me : (ArrayList<SASMediaExtent>)getBelongMediaExtent()){
				for (BAT bat : (ArrayList<BAT>)batList){
					if (bat.getBATUid() == me.getLogicalMediaID()){
						tmpbat = bat;
						break;
					}
				}
				if (tmpbat != null)
					break;
			}
			
			return tmpbat;

		}
		public BAT getOwnVVOfSASCreatedByVV(){
			if (!device.support371DataService())
				return null;
			BAT tmpbat = null;
			BAS tmpbas = null;
			ArrayList batList = new ArrayList(device.dataManager
					.getEIObjects(23));
			// Here only the inner loop breaks, so the last media extent that has a matching BAT
			// decides tmpbat.
			for (SASMediaExtent me : (ArrayList<SASMediaExtent>)getBelongMediaExtent()){
				for (BAT bat : (ArrayList<BAT>)batList){
					if (bat.getBATUid() == me.getLogicalMediaID()){
						tmpbat = bat;
						break;
					}
				}
			}
			if (tmpbat != null && (tmpbas = tmpbat.getOwnBAS()) != null){			
				// Goes from the BAS that owns the BAT to the container BAT that the BAS reports.
				return tmpbas.getOwnBATOfBASForVVCreateContainer();
			}
			
			return null;
		}
		
		/**
		 * Checks every media extent without stopping early; the LV lookup runs only when no LD
		 * object exists for that id.
		 */
		public boolean isLDLVFail(){
			boolean ret = false;
			LogicalDrive ld = null;
			LogicalVolume lv = null;
			ArrayList meList = getBelongMediaExtent();
			for (Iterator i = meList.iterator(); i.hasNext();){
				SASMediaExtent me = (SASMediaExtent)i.next();
				if ((ld = device.getLDObject(me.getLdLvId())) != null){
					if (ld.isFatalFail())
						ret = true;
			        
				} else if ((lv = device.getLVObject(me.getLdLvId())) != null) {
					if (lv.isFatalFail())
						ret = true;
				}
			}
			return ret;
		}
		
		public boolean isLDLVShutdown(){
			boolean ret = false;
			LogicalDrive ld = null;
			LogicalVolume lv = null;
			ArrayList meList = getBelongMediaExtent();
			for (Iterator i = meList.iterator(); i.hasNext();){
				SASMediaExtent me = (SASMediaExtent)i.next();
				// When the LD exists but is not shut down, the condition fails and the LV lookup
				// with the same id is tried next.
				if ((ld = device.getLDObject(me.getLdLvId())) != null && ld.isShutdown()){
						ret = true;
				} else if ((lv = device.getLVObject(me.getLdLvId())) != null && lv.isShutdown()) {
					ret = true;
				}
			}
			return ret;
		}
		
		public boolean isSASMERemote(){
			 ArrayList SAS_MEs = new ArrayList(device.dataManager.getEIObjects(21));
			for (int i=0;i<SAS_MEs.size();i++){
				SASMediaExtent ext = (SASMediaExtent) SAS_MEs.get(i);
				if (ext.getSASUid() == getSASUid()) {
					// Any media extent of this SAS whose id has no local LD object makes the
					// result true.
					if (device.getLDObject(ext.getLdLvId()) == null){
						return true;
					}
				}

			}
			return false;
		}
		
		public boolean isDeletingSASme(){
			 ArrayList SAS_MEs = new ArrayList(device.dataManager.getEIObjects(21));
			for (int i=0;i<SAS_MEs.size();i++){
				SASMediaExtent ext = (SASMediaExtent) SAS_MEs.get(i);
				if (ext.getSASUid() == getSASUid() && ext.isInProgress()) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Checks run in a fixed order and the first blocking one decides; an op code outside the
		 * four constants always gives STATUS_OK.
		 */
		public int canDoOp(int op){
			int ret = STATUS_OK;

			// A pool blocks delete while it holds virtual volumes; a non-pool blocks it while it
			// holds any BAS from list 22 or any SMS.
			if (op == OP_DELETE &&
					((isPool() && getBelongVirtualVol().size() != 0) ||
							(!isPool() && (getBelongBAS().size() != 0 || getBelongSMS().size() != 0  )))){
				return STATUS_HAS_VOLUMES;
			}	
			
			if (op == OP_ADD_SAS_ME && isDeletingSASme()){
				return STATUS_DELETING_SASME;
			}
			
			// Removing the last remaining media extent is refused.
			if (op == OP_DELETE_SAS_ME && getBelongMediaExtent().size() == 1){
				return STATUS_HAS_ONLY_ONE_ME;
			}
			
			if (op == OP_CREATE_VV){
				int belongVVCnt = getBelongVirtualVol().size();
					
				if (belongVVCnt >= device.getMaxVolumeInAPool()){
					return STATUS_REACH_MAXIMUM_VOLUME_IN_A_POOL;
				}
			}
			return ret;
		}
		/**
		 * Each call runs device and list lookups through isSASCreatedByBAT and the status checks,
		 * so it is costly to log.
		 */
		public String toString(){
			return "SAS: "+ getSASIdString() + "(Pool: " + getVirtualAttribute() + ", VLvID: "+
			getVLvIdString() + ", created by vv: " + isSASCreatedByBAT() + ", isOnline: " + isOnline() + ", distrubuteLDSection: " + getDistrubuteLDSection() +
					", getMaximumSectionCount " + getMaximumSectionCount() + ", Migration Priority " + getMigrationPriority() +  ")";
		}
		
		/**
		 * Pool size minus every virtual-partition volume's size, the data service usage and the
		 * reserve, floored at 0; e.g. 1000 - (200 + 300) - 50 - 100 = 350.
		 */
		public long getPoolFreePartitionSize(long reserve){
			ArrayList<BAT> virtualPartVV = getVirtualPartitionVV();
			long totalSize = getPoolSize();
			for (Iterator<BAT> iterBAT = virtualPartVV.iterator(); iterBAT.hasNext(); ){
				BAT bat = iterBAT.next();
				totalSize -= bat.getSize();
			}
			totalSize -= getDataServiceUsedSize();
			totalSize -= reserve;
			
			return totalSize>0? totalSize : 0;
		}

		/**
		 * Gives, in partition order, each volume's size, then the snapshot size if it is non-zero,
		 * then the free remainder if it is positive; the remainder omits the snapshot size, so
		 * e.g. sizes 200 and 300 in a 1000 pool with 50 used and 100 reserved end with 350.
		 */
		public ArrayList<Long> getVirtualPartitionSize(long reserve){
			ArrayList<BAT> virtualPartVV = getVirtualPartitionVV();
			ArrayList<Long> virtualPartSize = new ArrayList<Long>();
			long totalSize = getPoolSize();
			for (Iterator<BAT> iterBAT = virtualPartVV.iterator(); iterBAT.hasNext(); ){
				BAT bat = iterBAT.next();
				virtualPartSize.add(bat.getSize());
				totalSize -= bat.getSize();
			}
			if (getSnapshotVCVMSize() != 0)
				virtualPartSize.add(getSnapshotVCVMSize());
			totalSize -= getDataServiceUsedSize();
			totalSize -= reserve;
			if (totalSize > 0)
				virtualPartSize.add(totalSize);
			return virtualPartSize;
		}
		
		
		
		public ArrayList<BAT> getVirtualPartitionVV(){
			ArrayList allBATList = new ArrayList(device.dataManager.getEIObjects(23));
			ArrayList virtualPartVV = new ArrayList();
			for (Iterator iterBAT = allBATList.iterator(); iterBAT.hasNext(); ){
				BAT bat = (BAT)iterBAT.next();
				if (bat.isVirtualVolume() && bat.getSASUid() == getSASUid())
					virtualPartVV.add(bat);
			}
			// Ascending by partition index value; Collections.sort is stable, so equal indexes
			// keep the data manager's order.
			Collections.sort(virtualPartVV,  new Comparator<BAT>(){
				public int compare (BAT o1, BAT o2) {
					if (o1.getVirtualLVPartitionIndexValue()< o2.getVirtualLVPartitionIndexValue())
						return -1;
						else if (o1.getVirtualLVPartitionIndexValue() > o2.getVirtualLVPartitionIndexValue()) 
				     	 	return 1;
						else 
				     	 	return 0;
				}
			});
			return virtualPartVV;
		}
		
		
		/**
		 * The position in the sorted list, not the stored partition index; -1 if the volume is not
		 * in this pool.
		 */
		public int getVirtualPartitionNumber(BAT vv){
			ArrayList<BAT> virtualPartVV = getVirtualPartitionVV();
			for (int i= 0; i < virtualPartVV.size(); i++){
				BAT bat = virtualPartVV.get(i);
				if (vv.getBATUid() == bat.getBATUid())
					return i;
			}
			return -1;
		}
		
		/**
		 * Inverse of getVirtualPartitionNumber; an index out of range gives null.
		 */
		public BAT getVVByPartitionNumber(int index){
			ArrayList<BAT> virtualPartVV = getVirtualPartitionVV();
			if (index < virtualPartVV.size() && index >= 0)
				return virtualPartVV.get(index);
			return null;
		}
		
		/**
		 * Parses the partition index attribute of the last, highest-sorted volume; e.g. three
		 * volumes with the last at "5" give 5. An empty list gives 0, and a parse failure leaves
		 * the list size.
		 */
		public int getCurrentMaxPartitionAttribute(){
			ArrayList<BAT> virtualPartVV = getVirtualPartitionVV();
			int ret = virtualPartVV.size();
			try{
				if (virtualPartVV.size() > 0)
					ret = Integer.parseInt(virtualPartVV.get(virtualPartVV.size() - 1).getVirtualLVPartitionIndexAttribute());
				
			} catch (Exception e){
				e.printStackTrace();
			}
			return ret;
		}
		
		
		/**
		 * Each id is followed by a comma and the final character is dropped; e.g. ids "0" and "2"
		 * give "LD 0,2".
		 */
		public String getLDMemberString(){
			StringBuffer LDs = new StringBuffer("LD ");
			ArrayList<SASMediaExtent> SASMElist = getBelongMediaExtent();
			for (int i = 0; i < SASMElist.size(); i++){
			    LDs.append(SASMElist.get(i).getLdLvIdString());
			    LDs.append(",");
			}
			// With an empty list, deleteCharAt removes the trailing space of "LD ".
			return LDs.deleteCharAt(LDs.length()-1).toString();
		}
	
        /**
         * True as soon as any media extent is migrating, being created or being deleted.
         */
        public boolean isPoolInMigration(){
        	ArrayList meList = getBelongMediaExtent();
			for (Iterator i = meList.iterator(); i.hasNext();){
				SASMediaExtent me = (SASMediaExtent)i.next();
				if (me.isMigrating() || me.isCreating() || me.isDeleting())
					return true;
			}
        	return false;
        }

		/**
		 * Generation number from the device's last attribute read; it is passed to every tiering
		 * write, so a write made without a fresh read carries an old number.
		 */
		private int tierAttrGenNum = 0;
		/**
		 * Maps each tier to the attribute value IDs of its chunks, in the order they were read, so
		 * updates can reuse them.
		 */
		private HashMap<Integer, ArrayList<Integer>> tierMEGroupIdList;
		/**
		 * The map argument is not read; only the device's current DSAttrGenNum is copied.
		 */
		public void updateTierGenNum(HashMap<String, String> key2value){
			this.tierAttrGenNum = device.DSAttrGenNum;
		}
		/**
		 * Adds the available size of every media extent listed under the tier; uids with no media
		 * extent object on the device are skipped.
		 */
		public long getAvailSizeByTier(int tier){
			long avail = 0;
			ArrayList<TierMEListEntry> group = getTierMediaExtentGroup();
			for (Iterator<TierMEListEntry> i = group.iterator(); i.hasNext(); ){
				TierMEListEntry entry = i.next();
				if (entry.getTier() == tier){
					ArrayList<Long> uids = entry.getUidList();
					for (Iterator<Long> iUid = uids.iterator(); iUid.hasNext(); ){
						Long meId = iUid.next();
						SASMediaExtent me = device.getSASMeObject(meId);
						if (me != null)
							avail += me.getAvailableSize();
					}
				}
			}
			return avail;
		}

		/**
		 * Parsed tier entries from the last updateTierMediaExtentGroup call; empty until that call
		 * runs.
		 */
		private ArrayList<TierMEListEntry> tierMediaExtentLists = new ArrayList<TierMEListEntry>();
		public ArrayList<TierMEListEntry> getTierMediaExtentGroup(){
			return tierMediaExtentLists;
		}
		
		public void updateTierMediaExtentGroup() throws AgentException, EIException{
			String key = TieringAttribute.POOL_MELIST_FOR_TIER.getAttributeKey();
			String[] keys = new String[1];
			keys[0] = key;
			HashMap<String, String> key2value = device.getDataServiceAttrNew(this, keys);
			updateTierGenNum(key2value);
			String value = key2value.get(key);
			// With no value, ids stays one empty string; the loop below needs a non-empty value,
			// so Integer.valueOf never sees it.
			String [] ids = {""};
			if (value != null)
				ids = key2value.get(key + ".idList").split("[/]");
				
			tierMediaExtentLists.clear();
			if (tierMEGroupIdList == null)
				tierMEGroupIdList = new HashMap<Integer, ArrayList<Integer>>();
			else 
				tierMEGroupIdList.clear();
			if (value != null && !value.equals("")){
				// Entries are separated by ";" and ID i pairs with entry i; entries whose tier is
				// -1 are skipped but still use up their ID position.
				String[] lists = value.split("[;]");
				for (int i = 0; i < lists.length; i++) {
					TierMEListEntry ent = new TierMEListEntry(lists[i]);
					if (ent.getTier() == -1){
						continue;
					}
					
					tierMediaExtentLists.add(ent);
					if (ids.length > i){
						if (!tierMEGroupIdList.containsKey(ent.getTier())){
							ArrayList<Integer> newList = new ArrayList<Integer>();
							newList.add(Integer.valueOf(ids[i]));
							tierMEGroupIdList.put(ent.getTier(), newList);
						} else {
							tierMEGroupIdList.get(ent.getTier()).add(Integer.valueOf(ids[i]));
						}
					}
				}
			}
		}
		
		
		public boolean setTierMediaExtentGroup(ArrayList<TierMEListEntry> tierLists) throws AgentException, EIException{
			return setTierMediaExtentGroup(tierLists, true);
		}
		/**
		 * Splits each tier's uids into chunks of at most 50, one attribute value per chunk. With
		 * isCreate false, each chunk reuses the ID at the same position for that tier from the
		 * last read, or 0 if none exists.
		 */
		public boolean setTierMediaExtentGroup(ArrayList<TierMEListEntry> tierLists, boolean isCreate){
			if (tierLists == null)
				return false;
			
			if (tierLists.size() < 0)
				return false;
			
			if (tierLists.size() == 0)
				return true;
			
			try {
				// Refreshes the stored IDs and the generation number before writing; a failed
				// refresh is only printed, and the older values are used.
				updateTierMediaExtentGroup();
			} catch(AgentException e) {
				e.printStackTrace();
			} catch (EIException e) {
				e.printStackTrace();
			}

			// each attribute value holds at most 50 media extent uids
			int vLen = 0;
			int[] listLen = new int[tierLists.size()];
			for (int i = 0; i < tierLists.size(); i++){
				// Rounds up; e.g. 120 uids give 2 + 1 = 3 chunks, and 0 uids give 0.
				listLen[i] = tierLists.get(i).getUidList().size()/50 + ((tierLists.get(i).getUidList().size() % 50) == 0 ? 0 : 1);
				vLen += listLen[i];
			}
			
			String key = TieringAttribute.POOL_MELIST_FOR_TIER.getAttributeKey();
			String[] value = new String[vLen];
			int[] ids = new int[vLen];
			int valuep = 0;
			for (int i=0; i < tierLists.size(); i++){
				// A single-chunk list is written whole in the else branch; every other length,
				// including 0, goes through the chunk loop.
				if (listLen[i] !=1){
					// Writes the full 50-uid chunks; the last chunk is handled after this loop.
					for (int j = 0; j < listLen[i]-1; j++){
						long[] longList = new long[50];
						for (int k = 0; k < 50; k++)
							longList[k] = tierLists.get(i).getUidList().get(k+j*50);
						TierMEListEntry tmpList = new TierMEListEntry (tierLists.get(i).getTier(), longList);
						value[valuep] = tmpList.toAttrString();
						if (!isCreate) {
							try{
								ids[valuep] = tierMEGroupIdList.get(tierLists.get(i).getTier()).get(j);
							} catch(Exception e) {
								ids[valuep] = 0;
							}
						}
						valuep++;
					}
					int remains = tierLists.get(i).getUidList().size() % 50;
					// When the size is an exact multiple of 50, the last chunk is full; e.g. 100
					// uids give one chunk in the loop and then remains = 50. For 0 uids, remains
					// stays 0 and nothing is written.
					if (remains == 0 && listLen[i] > 1)
						remains = 50;
					if (remains != 0) {
						long[] longList = new long[remains];
						for (int k = 0; k < remains; k++)
							longList[k] = tierLists.get(i).getUidList().get(k+(listLen[i]-1)*50);
						TierMEListEntry tmpList = new TierMEListEntry (tierLists.get(i).getTier(), longList);
						value[valuep] = tmpList.toAttrString();
						if (!isCreate) {
							try{
								ids[valuep] = tierMEGroupIdList.get(tierLists.get(i).getTier()).get(listLen[i]-1);
							} catch(Exception e) {
								ids[valuep] = 0;
							}
						}
						valuep++;
					}
					

				} else {
					value[valuep] = tierLists.get(i).toAttrString();
					if (!isCreate) {
						try{
							ids[valuep] = tierMEGroupIdList.get(tierLists.get(i).getTier()).get(0);
						} catch(Exception e) {
							ids[valuep] = 0;
						}	
					}
					valuep++;
				}
			}
			
			boolean ret;
			try {
				if (!isCreate){
					// Updates pass the chunk IDs so existing values are replaced; creation writes
					// new values without IDs.
					ret = device.setDataServiceAttrOneKeyMultiValue(this, key, value, this.tierAttrGenNum, ids);
				} else {
					ret = device.setDataServiceAttrOneKeyMultiValue(this, key, value, false, this.tierAttrGenNum);
				}
				return ret;
			} catch (AgentException e){
				e.printStackTrace();
				return false;
			} catch (EIException e){
				e.printStackTrace();
				return false;
			}
	
		}		
		/**
		 * Counts parsed entries for tiers 0 to 3 only; a tier written in several chunks counts
		 * once per chunk, and other tier numbers are ignored.
		 */
		public int[] getTierGroupCount(){
			int tier[] = new int[4];
			for (int i=0; i < tier.length; i++)
				tier[i] = 0;
			ArrayList<TierMEListEntry> entryList = getTierMediaExtentGroup();
			for (Iterator<TierMEListEntry> j = entryList.iterator(); j.hasNext(); ){
				TierMEListEntry entry = j.next();
				for (int i=0; i < tier.length; i++){
					if (entry.getTier() == i){
						tier[i]++;
					}
				}		
				
			}
			return tier;
		}
		
		/**
		 * Adds each listed media extent's full size, skipping uids the device cannot resolve.
		 */
		public long getTierSize(int tier){
			long size = 0;
			ArrayList<TierMEListEntry> entryList = getTierMediaExtentGroup();
			for (Iterator<TierMEListEntry> j = entryList.iterator(); j.hasNext(); ){
				TierMEListEntry entry = j.next();
				if (entry.getTier() == tier){
					ArrayList<Long> meUids = entry.getUidList();
					for (Iterator<Long> i = meUids.iterator(); i.hasNext(); ){
						Long meUid = i.next();
						SASMediaExtent me = device.getSASMeObject(meUid);
						if (me != null)
							size += me.getMediaExtentSize();
					}
				}
			}
			return size;
		}

		/**
		 * Reads the reserve ratio, tier groups and priority in that order, each read updating the
		 * generation number; returns at once on devices without tiering.
		 */
		public void updateAllTieringAttribute()throws AgentException, EIException{
			if (!device.supportTiering())	
				return;
			updateReserveRatio();
			updateTierMediaExtentGroup();
			updateTierPriority();
		}

		/**
		 * True if any virtual volume of the pool reports a tiered migration in progress.
		 */
		public boolean isDataTieredMigrationInProgress() {
			ArrayList vvList = getBelongVirtualVol();
			Iterator i = vvList.iterator();
			while (i.hasNext()){
				BAT vv = (BAT)i.next();
				if (vv.isDataTieredMigrationInProgress())
					return true;
			}
			
			return false;
		}
		
		private ArrayList<TierValueEntry> tierPriorityLists = null;
		/**
		 * Reads from the device only on first use; later calls return the cached list until
		 * updateTierPriority runs.
		 */
		public ArrayList<TierValueEntry> getTierPriority()throws AgentException, EIException{
			if (tierPriorityLists == null)
				updateTierPriority();
			return tierPriorityLists;
		}
		
		public void updateTierPriority() throws AgentException, EIException{
			String key = TieringAttribute.POOL_PRIORITY.getAttributeKey();
			String[] keys = new String[1];
			keys[0] = key;
			HashMap<String, String> key2value = device.getDataServiceAttrNew(this, keys);
			updateTierGenNum(key2value);
			
			String value = key2value.get(key);
			if (tierPriorityLists == null)
				tierPriorityLists = new ArrayList<TierValueEntry>();
				else 
					tierPriorityLists.clear();
				if (value != null && !value.equals("")){	
					// The value is a comma-separated list, with one TierValueEntry parsed from
					// each item.
					String[] lists = value.split("[,]");
					for (int i = 0; i < lists.length; i++) {
						tierPriorityLists.add(new TierValueEntry(lists[i]));
				}
			}
		}
		
		/**
		 * Entries are joined with commas and closed with ";"; e.g. entries A and B give "A,B;".
		 * The list must have at least one entry, because get(0) is read unconditionally.
		 */
		public boolean setTierPriority(ArrayList<TierValueEntry> priority){
			if (priority.size() < 0)
				return false;
			
			String key = TieringAttribute.POOL_PRIORITY.getAttributeKey();
			
			String value = priority.get(0).toTierPriorityString();
			for (int i = 1; i < priority.size(); i++)
				value += ("," + priority.get(i).toTierPriorityString());
			
			String[] values = new String[1];

			values[0] = value + ";";
			
			try {
				// The re-read just before the write makes the write carry the current generation
				// number.
				updateTierPriority();
				device.setDataServiceAttrOneKeyMultiValue(this, key, values, false, this.tierAttrGenNum);
		    	} catch (AgentException e){
		    			e.printStackTrace();
		    			return false;
		 	} catch (EIException e){
		    			e.printStackTrace();
		    			return false;
			}

			return true;
		}
		
		private ArrayList<TierValueEntry> tierReserveRatioLists = null;
		/**
		 * Same lazy loading as getTierPriority.
		 */
		public ArrayList<TierValueEntry> getReserveRatio()throws AgentException, EIException{
			if (tierReserveRatioLists == null)
				updateReserveRatio();
			return tierReserveRatioLists;
		}
		
		public void updateReserveRatio()throws AgentException, EIException{
			String key = TieringAttribute.POOL_MIGRATION_RESERVE_RATIO.getAttributeKey();
			String[] keys = new String[1];
			keys[0] = key;
			HashMap<String, String> key2value = device.getDataServiceAttrNew(this, keys);
			updateTierGenNum(key2value);
			
			String value = key2value.get(key);
			if (tierReserveRatioLists == null)
				tierReserveRatioLists = new ArrayList<TierValueEntry>();
				else 
					tierReserveRatioLists.clear();
				if (value != null && !value.equals("")){		
					String[] lists = value.split("[,]");
					for (int i = 0; i < lists.length; i++) {
						tierReserveRatioLists.add(new TierValueEntry(lists[i]));
				}
			}
			
		}
		
		/**
		 * Writes one empty value after a refresh, so a later read finds no entries.
		 */
		public boolean clearReserveRatio(){
			try {
				updateReserveRatio();
				device.setDataServiceAttrOneKeyMultiValue(this, TieringAttribute.POOL_MIGRATION_RESERVE_RATIO.getAttributeKey(), new String[]{""}, false, this.tierAttrGenNum);
			} catch (AgentException e){
		    		e.printStackTrace();
		    		return false;
		 	} catch (EIException e){
		    		e.printStackTrace();
		    		return false;
			}
		    return true;
		}
		
		/**
		 * Same format as setTierPriority, built with toTierRatioString; e.g. two ratios give
		 * "R1,R2;".
		 */
		public boolean setReserveRatio(ArrayList<TierValueEntry> ratio){
			if (ratio.size() < 0)
				return false;
			
			String key = TieringAttribute.POOL_MIGRATION_RESERVE_RATIO.getAttributeKey();
			
			String value = ratio.get(0).toTierRatioString();
			for (int i = 1; i < ratio.size(); i++)
				value += ("," + ratio.get(i).toTierRatioString());
			
			String[] values = new String[1];

			values[0] = value + ";";
			
			try {
				updateReserveRatio();
				device.setDataServiceAttrOneKeyMultiValue(this, key, values, false, this.tierAttrGenNum);
		    } catch (AgentException e){
		    		e.printStackTrace();
		    		return false;
		 	} catch (EIException e){
		    		e.printStackTrace();
		    		return false;
			}
		
			return true;
		}
		
		private String migrationScheduleTime = "";
		public int getMigrationScheduleCalendarTime() throws AgentException, EIException{
			return getMigrationScheduleTime(0);
		}
		
		public int getMigrationScheduleDurationTime() throws AgentException, EIException{
			return getMigrationScheduleTime(1);
		}
		
		public int getMigrationSchedulePeriodTime() throws AgentException, EIException{
			return getMigrationScheduleTime(2);
		}
		
		/**
		 * The key is the schedule time key plus "." and the SAS id; the value must have exactly
		 * three "/" fields, otherwise 0 is returned. Each field loses its first and last character
		 * before parsing, so a field like "x10y" gives 10.
		 */
		private int getMigrationScheduleTime(int i) throws AgentException, EIException{
			String key = TieringAttribute.POOL_MIGRATION_SCHEDULE_TIME.getAttributeKey() + "." +
				this.getSASIdString();
			String value = device.getDataServiceAttribute(this, key);
			migrationScheduleTime = value;
			String[] fields = value.split("/");
			if (fields.length != 3)
				return 0;
			return Integer.parseInt(fields[i].substring(1, fields[i].length() - 1));
		}
	
		private String migrationScheduleAttribute = "";
		
		/**
		 * Immediate mode writes "<id>:OnceImmediately;" under the schedule attribute key;
		 * otherwise "calendar/duration/period;" goes under the schedule time key, e.g. 10, 2 and 7
		 * give "10/2/7;".
		 */
		public boolean setMigrationSchedule(boolean immediately, int calendarTime, int durationTime, int periodTime){
			String key = TieringAttribute.POOL_MIGRATION_SCHEDULE_ATTRIBUTE.getAttributeKey() + "." +
				this.getSASIdString();
			String value = this.getSASIdString() + ":OnceImmediately";
			
			if (!immediately){
				key = TieringAttribute.POOL_MIGRATION_SCHEDULE_TIME.getAttributeKey() + "." +
					this.getSASIdString();
				value = calendarTime + "/" + durationTime + "/" + periodTime;
			}
			
			String[] values = new String[1];
			values[0] = value + ";";
			try{
				device.setDataServiceAttrOneKeyMultiValue(this, key, values, false, this.tierAttrGenNum);
			}catch (AgentException e){
		    		e.printStackTrace();
		    		return false;
		 	} catch (EIException e){
		    		e.printStackTrace();
		    		return false;
			}
			// Only a timed schedule is cached, and only after the write succeeds.
			if (!immediately)
				migrationScheduleTime  = value;
			return true;
		}
		
		/**
		 * Stops at the first volume that fails; volumes already changed stay changed.
		 */
		public boolean setMigrationPause(boolean isSet){
			ArrayList vvList = getBelongVirtualVol();
			Iterator i = vvList.iterator();
			while (i.hasNext()){
				BAT vv = (BAT)i.next();
				if (!vv.setMigrationPause(isSet)){
					Tool.printDebugMsg("set pool setMigration " + ((isSet) ? "pause ": "resume ") + "failed");
					return false;
				}
			}
			
			return true;
			
		}
		/**
		 * True only when every virtual volume is paused, so a pool without volumes also gives
		 * true.
		 */
		public boolean isTieredMigrationPaused() {
			ArrayList vvList = getBelongVirtualVol();
			Iterator i = vvList.iterator();
			while (i.hasNext()){
				BAT vv = (BAT)i.next();
				if (!vv.isTieredMigrationPaused())
					return false;
			}
			
			return true;
		}
}
