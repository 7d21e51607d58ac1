/*
 * Reads and writes a table of space thresholds kept in four parallel arrays, where one index
 * across them describes one threshold. The byte-array constructor decodes the binary layout
 * sketched in the class comment, and toAttributeData encodes it back using the same bit fields.
 * The editing methods rebuild the arrays rather than resize them. createNew stages values in the
 * current* fields and then calls insert to append them. modifyCurrent and del work on pairs of
 * slots, 2*index and 2*index+1.
 */
package jalterix.dataService;

import tool.Tool;

public class SpaceThresholdDes {
	/*
	04  	typefield
	05			block_size_indx
	06
	07
	08 			count (WORD)
	09
	0A			offset   (WORD)
	0B
	*/
	
	public int[] levType;
	/**
	 * Parallel to levType: all four public arrays must keep the same length, since every loop here
	 * takes its bound from one array and indexes the others with it.
	 */
	public int[] typeModifier;
	public int[] policyCode;
	public int[] levValue;
	public int blkSizeIndex;
	
	/**
	 * Staging fields filled by createNew and read by insert. A direct call to insert appends
	 * whatever was staged last, or zeros before any createNew.
	 */
	private int currentLevType=0;
	private int currentLevValue=0;
	private int currentPolicyCode=0;
	private int currentTypeModifier=0;
	
	/**
	 * Field positions follow the layout comment above. Entry i is the 4-byte word at baseOff +
	 * 4*i.
	 */
	public SpaceThresholdDes (byte[] source) {
		Tool.printHexBytes (source, " desc ");
		blkSizeIndex = Tool.getInt (source, 5,1);
		int count = Tool.getInt (source, 8,2);
		int baseOff = Tool.getInt (source, 10,2);
		
		levValue = new int[count];
		levType = new int[count];
		typeModifier = new int[count];
		policyCode = new int[count];
		for (int i=0; i < count; i++) {
			int allV = Tool.getInt(source, baseOff, 4);
			// Bits 0-23 hold the level, bit 24 the type, bit 25 the modifier and bits 28-31 the
			// policy code. toAttributeData shifts values into the same positions.
			levValue[i] = Tool.getBitValue(allV, 0, 23);
			levType[i] = Tool.getBitValue(allV, 24, 24);
			typeModifier[i] = Tool.getBitValue(allV, 25, 25);
			policyCode[i] = Tool.getBitValue(allV, 28, 31);
			Tool.printDebugMsg ("index "+i+", value "+levValue[i]+", policyCode"+policyCode[i]+", typeModifier "+typeModifier[i]);
			baseOff+=4;
		}
	}
	
	public SpaceThresholdDes (int blkSizeIndex,int[] levValue,
			int[] levType,
			int[] policyCode
			) {
		// Every entry built this way gets type modifier 0.
		this(blkSizeIndex, levValue, levType, policyCode, new int[levValue.length]);
	}

	/**
	 * Copies element by element into new arrays, so the caller's arrays are not shared. Each
	 * argument array must be at least as long as levValue.
	 */
	public SpaceThresholdDes (int blkSizeIndex,int[] levValue,
			int[] levType,	int[] policyCode, int[] typeModifier) {
		this.blkSizeIndex = blkSizeIndex;
		int count = levValue.length;
		this.levValue = new int[count];
		this.levType = new int[count];
		this.policyCode = new int[count];
		this.typeModifier = new int[count];
		for (int i=0; i < count; i++) {
			this.levValue[i]= levValue[i];
			this.levType[i]= levType[i];
			this.policyCode[i]= policyCode[i];
			this.typeModifier[i]= typeModifier[i];
		}
	}
	
	public SpaceThresholdDes (int blkSizeIndex) {
		this.blkSizeIndex = blkSizeIndex;
		levValue = new int[0];
		levType = new int[0];
		policyCode = new int[0];
		typeModifier = new int[0];
	}
	/**
	 * Create a new entry in this
	 * @param levValue
	 * @param levType
	 * @param policyCode
	 */
	public void createNew (int levValue, int levType, int policyCode) {
		createNew(levValue, levType, policyCode, 0);
	}
	
	/**
	 * The staged values stay in the current* fields after insert, so a later bare insert() repeats
	 * this entry.
	 */
	public void createNew (int levValue, int levType, int policyCode, int modifier) {
		currentLevValue = levValue;
		currentLevType = levType;
		currentPolicyCode = policyCode;
		currentTypeModifier = modifier;
		insert();
	}
	/**
	 * Modify an existing entry at index.
	 * @param index
	 * @param levValue
	 * @param levType
	 * @param policyCode
	 */
	public void modifyCurrent (int index, int levValue, int levType, int policyCode) {
		modifyCurrent (index,levValue, levType, policyCode, 0);
	}
	
	// Each index covers a pair of entries, with type modifiers 0 and 1.
	public void modifyCurrent (int index, int levValue, int levType, int policyCode, int typeModifier) {
		if (index == 0) {
			System.err.println("Internal error");
		}
		this.levType[index*2] = levType;
		this.levValue[index*2] = levValue;
		this.policyCode[index*2] = policyCode;
		this.typeModifier[index*2] = 0;
		
		this.levType[index*2+1] = levType;
		this.levValue[index*2+1] = levValue;
		this.policyCode[index*2+1] = policyCode;
		this.typeModifier[index*2+1] = 1;
	}
	
	/**
	 * Create a duplicate of this and return it.
	 */

	public  SpaceThresholdDes copy () {
		// Goes through the copying constructor, so the copy owns separate arrays. The staged
		// current* values are not carried over.
		return new SpaceThresholdDes(blkSizeIndex,levValue, levType, policyCode, typeModifier);
	}
	/**
	 * Insert one entry to this descriptor. 
	 * This is commonly called by createNew.
	 */
	public void insert () {
		// Each call allocates four arrays one slot longer and copies every entry, so each append
		// costs time linear in the table size.
		int len = levType.length;
		
		int[] newlevType = new int[len+1];
		int[] newpolicyCode = new int[len+1];
		int[] newlevValue = new int[len+1];
		int[] newtypeModifier = new int[len+1];
		for (int i=0; i < len; i++) {
			newlevValue[i] = levValue[i];
			newlevType[i] = levType[i];
			newpolicyCode[i] = policyCode[i];
			newtypeModifier[i] = typeModifier[i];
		}
		newlevValue[len] = currentLevValue;
		newlevType[len] = currentLevType;
		newpolicyCode[len] = currentPolicyCode;
		newtypeModifier[len] = currentTypeModifier;
		
		levType = newlevType;
		levValue= newlevValue;
		policyCode= newpolicyCode;
		typeModifier= newtypeModifier;
	}
	
	public void clear () {

		int[] newlevType = new int[0];
		int[] newpolicyCode = new int[0];
		int[] newlevValue = new int[0];
		int[] newtypeModifier = new int[0];
	
		levType = newlevType;
		levValue= newlevValue;
		policyCode= newpolicyCode;
		typeModifier= newtypeModifier;
	}
	
	/**
	 * Drops the pair at slots 2*index and 2*index+1. For example, with six entries and index 1,
	 * slots 0, 1, 4 and 5 remain. A table of exactly two entries becomes empty. A table with fewer
	 * than two entries gives a negative size and throws NegativeArraySizeException.
	 */
	public void del (int index) {
		
		int[] newlevType;
		int[] newpolicyCode;
		int[] newlevValue;
		int[] newtypeModifier;
		if (levType.length != 2) {
			int newc = levType.length-2;
			newlevType = new int[newc];
			newpolicyCode = new int[newc];
			newlevValue = new int[newc];
			newtypeModifier = new int[newc];
			int j=0;
			for (int i=0; i < newc+2; i++) {
				if (i== index*2 || i == index*2+1) {
					// Skip it.
				}
				else {
					newlevValue[j]= levValue[i];
					newlevType[j]= levType[i];
					newpolicyCode[j]= policyCode[i];
					newtypeModifier[j] = typeModifier[i];
					j++;
				}
			}
		}
		else {
			newlevType = new int[0];
			newpolicyCode = new int[0];
			newlevValue = new int[0];
			newtypeModifier = new int[0];
		}
		
		levType = newlevType;
		levValue= newlevValue;
		policyCode= newpolicyCode;
		typeModifier= newtypeModifier;
	}
	

	public byte[] toAttributeData() {
		int count = levValue.length;
		// An empty table encodes to zero bytes rather than to a 12-byte header with count 0.
		if (count == 0) {
			return new byte[0]; // empty.
		}
		// The header takes 12 bytes and each entry 4, so three entries need 24 bytes. Bytes 0-3
		// and 6-7 stay zero.
		byte[] rc = new byte[12+4*count];
		int off = 12;
		
		rc[4] = 4; // type field
		rc[5] = (byte) blkSizeIndex;

		Tool.printDebugMsg("count "+count);
		Tool.setValue(rc, count, 8, 2); // Set Count
		Tool.setValue(rc, off, 10, 2); // Set offset		
		for (int i=0; i < count; i++) {
			// Nothing masks the fields before they are ORed together, so a level of 2^24 or more
			// would run into the type bits. For level 80, type 1, modifier 0 and policy 3, the
			// word is 0x31000050.
			int v = levValue[i] | (levType[i] << 24) | (typeModifier[i] << 25) |(policyCode[i] << 28);
			Tool.setValue(rc, v, off, 4);
			off+=4;
		}
		return rc;
	}

	public String getLevTypeString(int index) {
		String ret = "";
	    // Any type other than 0 or 1 yields an empty string.
	    if (levType[index] == 0) ret="Max. MB";
	    else if (levType[index] == 1) ret="Percent of Total Space";
		return ret;
	}

	public int getThresholdCount() {
		return levType.length;
	}

	public int getUsedSpacePercentage(int i) {
		// Type 0 levels are divided by 2048 with integer division, so 4096 gives 2. Type 1 levels
		// are returned as stored.
		return (levType[i] == 0)?levValue[i]/2048:levValue[i];
	}
	
	public int getPolicyCode(int index) {
		return policyCode[index];
	}

	public int getTypeMofifier(int index) {
		return typeModifier[index];
	}

	public String getPolicyString(int index) {
		String ret = "";
	// Codes outside 1-6 fall to the empty default and return "".
	switch (policyCode[index]) {
		case 1: ret= "Notification Event Only"; break;
		case 2: ret= "Warning Event Only"; break;
		case 3: ret= "Critical Event Only"; break;
		case 4: ret= "Critical Event and Execute priority-based purge operation"; break;
		case 5: ret= "Critical Event and Fail block allocation attempt, making association SI as invalid"; break;
		case 6: ret= "Critical Event and Fail IO"; break;
		default:
		}
		return ret;
	}
	
	public int getMinUsedSpacePercentage() {
		// Only type 1 entries below 100 can lower the result. For levels 90 and 80 it returns 80,
		// and with no such entries it returns 100.
		int min = 100;
		for (int i=0; i < levType.length; i++) {
			if (levType[i]==1 && levValue[i]< min) {
				min = levValue[i];
			}
		}
		return min;
	}
}
