/*
 * Decodes one diagnostic test record. The constructor fixes the test-type code, and SetByteData
 * stores the header values (primary flag, serial, suite, overall status) along with its own copy
 * of a raw byte block. The getters read fixed offsets of that block through Tool and convert codes
 * to labels, and toString joins them into an indented multi-line report. SetByteData must run
 * before any block getter or toString, because bytedata is null until then.
 */
package jalterix.diagnostic;

import tool.Tool;

public class TestIdentifier {

	/**
	 * Test-type codes that GetIdentifierTypeString compares with m_id. Any other code is printed
	 * as a signed byte, so 0x90 shows as -112.
	 */
	static byte ID_L2_CACHE = 0x05;
	static byte ID_ASIC_CHIPSET_REGISTER = 0x11;
	static byte ID_XOR_ENGINE = 0x14;
	static byte ID_MEMORY = 0x21;
	static byte ID_NVRAM = 0x31;
	static byte ID_W83782 = 0x51;
	static byte ID_I2C = 0x52;
	static byte ID_PCI_DEVICE = 0x60;
	
	
	/**
	 * Labels for the status after masking to two bits. The value 2 has no constant and is reported
	 * as unknown.
	 */
	public static final byte STATUS_test_success = 0x00;
	public static final byte STATUS_test_failed  = 0x01; 
	public static final byte STATUS_test_continued_after_failure  = 0x03;
	
	public static final int ERROR_CODE_no_error  = 0; 
	public static final int ERROR_CODE_general_error  = 1;
	
	public static final int ADDITIONAL_DATA_TYPE_no_additional_data  = 0; 
	public static final int ADDITIONAL_DATA_TYPE_register_memory_test  = 1;
	
	
	
	/**
	 * Fields are read from offsets up to byte 35, so the register/memory details need a block of
	 * at least 36 bytes.
	 */
	byte [] bytedata;
	byte m_id;
	int m_primary;
	int m_serial;
	int m_diag_suite;
	int m_overall_status;
	
	public TestIdentifier(byte id_type)
	{
		m_id = 0;
		m_primary = 0;
		m_serial = 0;
		m_diag_suite = 0;
		m_overall_status = 0;
		
		m_id = id_type;
	}
	
	/**
	 * Copies data instead of keeping the caller's array, so later changes to that buffer leave the
	 * decoded values unchanged.
	 */
	void SetByteData(byte[] data, int primary, int serial, int diag_suite, int overall_status)
	{
		m_primary = primary;
		m_serial = serial;
		m_diag_suite = diag_suite;
		m_overall_status = overall_status;
		bytedata = new byte[data.length];
		System.arraycopy(data, 0, bytedata, 0, data.length);
		
	}
	
	public String toString()
	{
		String str = "";
		str += GetIdentifierTypeString() + ", "; 
		if(m_primary == 1)
			str += "Primary(Single)";
		else if(m_primary == 0)
			str += "Secondary";
		str += " S/N: " + m_serial; 
		
		if(m_diag_suite == 2)
			str += ", Extended Diagnostic";
		else if(m_diag_suite == 3)
			str += ", Abbreviated Diagnostic";
		
		// Only bit 0 decides the summary: an overall status of 3 reports failure and 2 reports
		// success.
		if((m_overall_status & 0x01) == 1)
			str += ", Some or All tests failed !";
		else
			str += ", All tests success";
		
		str += "\n  ";
		
		str += "Status: " + GetIdentifierTestStatusString() + "\n  "; 
		str += "Error Code: " +  GetIdentifierTestErrorCodeString() + "\n  ";
		str += "Request Iteration Count: " +  GetIdentifierTestRequestedIterationCount() + " \n  ";
		str += "Actual Iteration Count: " + GetIdentifierTestActualIterationCount() + "\n  ";
		str += "Failed Count: " + GetIdentifierTestFailedCount() + "\n  ";
		str += "Additional: " + GetIdentifierTestAdditionalDataTypeString();
		// The address and data words are appended only for the register/memory type and are never
		// read for other types.
		if(GetIdentifierTestAdditionalDataType() == ADDITIONAL_DATA_TYPE_register_memory_test)
		{
			str += ", " + GetIdentifierTestAdditionalDataValueString();
		}
		
		str += "\n\n";
		
		return str; 
	}
	
	public String GetIdentifierTypeString()
	{
		String str = "";
		if(m_id == ID_L2_CACHE)
			str = "L2 Cache Test";
		else if(m_id == ID_ASIC_CHIPSET_REGISTER)
			str = "ASIC Chipset Register Test";
		else if(m_id == ID_XOR_ENGINE)
			str = "XOR Engine Test";
		else if(m_id == ID_MEMORY)
			str = "Memory Test";
		else if(m_id == ID_NVRAM)
			str = "NVRAM Test";
		else if(m_id == ID_W83782)
			str = "W83782 Test";
		else if(m_id == ID_I2C)
			str = "I2C Test";
		else if(m_id == ID_PCI_DEVICE)
			str = "PCI Device Test";
		else
			str = "Unknown Identifier Type: " + m_id;
		
		return str;
	}
	
	public byte GetIdentifierTestStatus()
	{
		// Keeps the low two bits of byte 1, so the result is always 0 to 3.
		byte status = (byte)Tool.getInt(bytedata, 1, 1); 
		return (byte)(status & 0x03);
	}
	
	public String GetIdentifierTestStatusString()
	{
		String str = "";
		
		byte status = GetIdentifierTestStatus();
		if(status == STATUS_test_success)
		{
			str = "Test success";
		}
		else if((status & STATUS_test_continued_after_failure) == STATUS_test_continued_after_failure)
		{
			str = "Test continued after failure";
		}
		else if((status & STATUS_test_failed) == STATUS_test_failed)
		{
			str = "Test failed";
		}
		else
		{
			str = "Unknown Status: " + status;
		}
		return str;
	}
	
	public int GetIdentifierTestErrorCode()
	{
		return Tool.getInt(bytedata, 2, 2);
	}
	
	
	public String GetIdentifierTestErrorCodeString()
	{
		String str = "";
		int err = GetIdentifierTestErrorCode();
		if(err == ERROR_CODE_no_error)
			str = "No Error";
		else if(err == ERROR_CODE_general_error)
			str = "General Error";
		else
			str = "Unknown Error Code: " + err;
		
		return str;
	}
	
	

	public int GetIdentifierTestAdditionalDataType()
	{
		return Tool.getInt(bytedata, 6, 2);
	}
	
	
	public String GetIdentifierTestAdditionalDataTypeString()
	{
		String str = "";
		int type = GetIdentifierTestAdditionalDataType();
		if(type == ADDITIONAL_DATA_TYPE_no_additional_data)
			str = "No additional data";
		else if(type == ADDITIONAL_DATA_TYPE_register_memory_test)
			str = "Register/Momory Test";
		else
			str = "Unknown additional data type";
		return str;
	}
	
	
	
	
	/**
	 * Item address, expected data and actual data are consecutive 4-byte fields at 24, 28 and 32.
	 */
	public int GetIdentifierTestAdditionalData_ItemAddress()
	{
		return Tool.getInt(bytedata, 24, 4);
	}
	
	public int GetIdentifierTestAdditionalData_ExpectedData()
	{
		return Tool.getInt(bytedata, 28, 4);
	}
	
	public int GetIdentifierTestAdditionalData_ActualData()
	{
		return Tool.getInt(bytedata, 32, 4);
	}
	
	public String GetIdentifierTestAdditionalDataValueString()
	{
		String str = "";
		int addr = GetIdentifierTestAdditionalData_ItemAddress(); 
		int expected = GetIdentifierTestAdditionalData_ExpectedData();
		int actual = GetIdentifierTestAdditionalData_ActualData();
		
		// toHexString prints negatives in two's complement (-1 gives ffffffff) and adds no prefix
		// or padding.
		str += "ItemAddress: " + Integer.toHexString(addr);
		str += ", ExpectedData: " + Integer.toHexString(expected);
		str += ", ActualData: " + Integer.toHexString(actual);
		
		return str;
	}
	
	
	
	
	/**
	 * The requested and actual counts are 6-byte fields at 8 and 14, read as long because six
	 * bytes can exceed int range. The failed count is 4 bytes at 20.
	 */
	public long GetIdentifierTestRequestedIterationCount()
	{
		return Tool.getLong(bytedata, 8, 6);
	}
	
	public long GetIdentifierTestActualIterationCount()
	{
		return Tool.getLong(bytedata, 14, 6);
	}
	
	
	public long GetIdentifierTestFailedCount()
	{
		return Tool.getLong(bytedata, 20, 4);
	}
	
	
	
	public int GetIdentifierTestControllerSerialNumber()
	{
		return m_serial;
	}
	
	public int GetIdentifierTestDiagnosticType()
	{
		return m_diag_suite;
	}
	
	/**
	 * Returns an empty string for any suite other than 2 or 3, just as toString then appends
	 * nothing.
	 */
	public String GetIdentifierTestDiagnosticTypeString()
	{
		String str = "";
		if(m_diag_suite == 2)
			str = "Extended Diagnostic";
		else if(m_diag_suite == 3)
			str = "Abbreviated Diagnostic";
		
		return str;
	}
	
	
}
