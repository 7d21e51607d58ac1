package jalterix.diagnostic;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import tool.Tool;

/**
 * @description Storage Device IO Channel Diagnostic result.
 *
 */
public class IoChannelDiagnosticResult {
	/**
	 * The type codes are sent to the device as they are. An unknown type gives an empty name in
	 * get_diagnostic_type_string.
	 */
	public static final int DIAG_TYPE_LOOPBACK_TEST =	0x01;				//Loopback Test
	public static final int DIAG_TYPE_ECHO_TEST =		0x02;					//IO Channel ECHO Test	
	public static final int DIAG_TYPE_WRITE_READ_BUFFER_TEST =	0x09;		//WRITE/READ-BUFFER Device Test
	
	public static final int STATUS_OP_SUCCESS =							0;	//Command/Operation Successful
	public static final int STATUS_BUSY_TEST_IN_PROGRESS =				1;	//Busy Test In Progress
	public static final int STATUS_ERROR_COMMAND_PARAMETER_ERROR =			65535;	//ComandParameterError: 0xFFFF(-1)
	public static final int STATUS_ERROR_INSUFFICIENT_RESOURCE =	65533;	//InsufficientResources: 0xFFFD(-3)
	public static final int STATUS_ERROR_NOT_READY =						65532;	//NotReady: 0xFFFC(-4)
	
	/**
	 * Initiate/abort success and get-progress "in progress" share the value 0. The op code tells
	 * them apart.
	 */
	public static final int ADSTATUS_INIT_ABORT_SUCCESS =	0;	//(Initiate/Abort Test) Test Initiated/Aborted Successfully
	public static final int ADSTATUS_GET_PROGRESS_TEST_IN_PROGRESS =			0;	//(Get Progress) Test In Progress
	public static final int ADSTATUS_GET_PROGRESS_TEST_COMPLETE_ERROR_FREE =	1;	//(Get Progress) Test Complete Error Free
	public static final int ADSTATUS_GET_PROGRESS_TEST_COMPLETE_WITH_ERROR =	2;	//(Get Progress) Test Complete With Errors
	public static final int ADSTATUS_GET_PROGRESS_TEST_ABORT_ERROR_FREE =	3;	//(Get Progress) Test Aborted By User Error Free
	public static final int ADSTATUS_GET_PROGRESS_TEST_ABORT_WITH_ERROR =	4;	//(Get Progress) Test Aborted By User With Errors
	
	/**
	 * The ADSTATUS_ERROR values are sub-codes that only apply together with the status named in
	 * each comment, which is why the same numbers repeat.
	 */
	public static final int ADSTATUS_ERROR_GENERAL_INVALID_PARAMETER =	0;	//General Invalid Parameter: 0xFFFF(-1)-0x0000
	public static final int ADSTATUS_ERROR_TEST_NOT_INIT_OR_ALREADY_ABORT =	1;	//Test Not Initiated Or Already Aborted:0xFFFF(-1)-0x0001
	public static final int ADSTATUS_ERROR_INVALID_DEVICE_IDENTIFIER =	2;	//Invalid Device Identifier: 0xFFFF(-1)-0x0002
	public static final int ADSTATUS_ERROR_GENERAL_INSUFFICIENT_RESOURCE =	0;	//General Insufficient Resources: 0xFFFD(-3)-0x0000
	public static final int ADSTATUS_ERROR_MAX_CONCURRENT_OP_EXCEED =	1;	//Maximum Number of Concurrent Operations Exceeded: 0xFFFD(-3)-0x0001
	
	Device m_device;
	int m_channelNo = 0;			//Channel Number
	int m_deviceId = 0;			//Device Identifier (Unused for Loopback and ECHO Test)
	int m_compareData = 0;		//Check data compares with read buffer or not
	int m_stopOnError = 0;		//Stop iteration on IO error
	long m_iterationCount = 0;	//Number of iterations
	int m_payloadSize = 0;		//Payload size in bytes
	long m_payloadData = 0;		//Data Payload
	
	/**
	 * 0 while the test is running or has not been polled. Otherwise it holds the final progress
	 * additional status, 1 to 4.
	 */
	int m_test_complete = 0;	//Complete flag	
	
	// Result
	long m_requested_iteration_count = 0;		//Requested Iteration Count (For Device Diagnostic Test)
	long m_actual_execute_iteration_count = 0;	//Actually Executed Iteration Count  (For Device Diagnostic Test)
	long m_number_of_errors = 0;				//Number Of IO Errors Encountered
	long m_iteration_count_of_last_error = 0;	//Iteration Count Of Last IO Error Encountered
	long m_number_of_miscompare = 0;			//Number Of Miscompares Encountered (For Device Diagnostic Test)
	long m_iteration_count_of_last_miscompare = 0;	//Iteration Count Of Last Miscompare Encountered (For Device Diagnostic Test)
		
	// Result for WRITE/READ-BUFFER Test
	int m_req_write_buf_iteration_count = 0;	//Requested WRITE-BUFFER Iteration Count
	int m_req_read_buf_iteration_count = 0;		//Requested READ-BUFFER Iteration Count
	int m_actual_write_buf_iteration_count = 0;	//Actually Executed WRITE-BUFFER Iteration Count
	int m_actual_read_buf_iteration_count = 0;	//Actually Executed READ-BUFFER Iteration Count
	int m_number_of_write_buf_errors = 0;		//Number of WRITE-BUFFER IO Errors Encountered
	int m_number_of_read_buf_errors = 0;		//Number Of READ-BUFFER IO Errors Encountered
	int m_iteration_count_of_last_write_buf_error = 0;	//Iteration Count Of Last WRITE-BUFFER IO Error Encountered
	int m_iteration_count_of_last_read_buf_error = 0;	//Iteration Count Of Last READ-BUFFER IO Error Encountered
	
	/**
	 * 1 after a multiple-iteration WRITE/READ-BUFFER test has been started, and 0 otherwise. It
	 * selects both the parse layout and the toString layout.
	 */
	int m_multiple = 0;	
	
	// Status Op code	
	int m_diagOpCode = 0;
	
	/**
	 * Stays 0 until a test has been initiated, so an abort or progress call made before that sends
	 * type 0.
	 */
	int m_diagType = 0;	
	
	//Status
	int m_status = 0;
	int m_adstatus = 0;
	
	
	/**
	 * Constructor of IoChannelDiagnosticResult.
	 * @param device
	 * @param channelNo
	 * @param deviceId
	 * @param compareData
	 * @param stopOnError
	 * @param iterationCount
	 * @param payloadSize
	 * @param payloadData
	 */
	public IoChannelDiagnosticResult(Device device, 
			int channelNo, 
			int deviceId, 
			int compareData, 
			int stopOnError,
			long iterationCount, 
			int payloadSize, 
			long payloadData){
		// Only the request parameters are stored here. All result fields stay 0 until a reply has
		// been parsed.
		m_device = device;
		m_channelNo = channelNo;
		m_deviceId = deviceId;
		m_compareData = compareData;
		m_stopOnError = stopOnError;
		m_iterationCount = iterationCount;
		m_payloadSize = payloadSize;
		m_payloadData = payloadData;
	}
	
	/**
	 * Parse result data
	 * @param data
	 */
	void parseData(byte[] data){
		// The layout depends on the kind of test that was started. The multiple-iteration
		// WRITE/READ-BUFFER test reports eight 4-byte counters starting at offset 20. Every other
		// test reports six 8-byte counters starting at offset 20. Each set of fields is only
		// filled by its own layout; the other set keeps its previous values.
		if (m_multiple == 1){
			m_req_write_buf_iteration_count = Tool.getInt(data, 20, 4);
			m_req_read_buf_iteration_count = Tool.getInt(data, 24, 4);
			m_actual_write_buf_iteration_count = Tool.getInt(data, 28, 4);
			m_actual_read_buf_iteration_count = Tool.getInt(data, 32, 4);
			m_number_of_write_buf_errors = Tool.getInt(data, 36, 4);
			m_number_of_read_buf_errors = Tool.getInt(data, 40, 4);
			m_iteration_count_of_last_write_buf_error = Tool.getInt(data, 44, 4);
			m_iteration_count_of_last_read_buf_error = Tool.getInt(data, 48, 4);
		} else {
			m_requested_iteration_count = Tool.getLong(data, 20, 8);
			m_actual_execute_iteration_count = Tool.getLong(data, 28, 8);
			m_number_of_errors                 = Tool.getLong(data, 36, 8);
			m_iteration_count_of_last_error = Tool.getLong(data, 44, 8);
			m_number_of_miscompare 			= Tool.getLong(data, 52, 8);
			m_iteration_count_of_last_miscompare = Tool.getLong(data, 60, 8);			
		}
	}
	
	
	/**
	 * Sends one diagnostic request. A controller error is passed on as an AgentException of its
	 * status, as an agent error is; the status is then not parsed, and the fields keep their
	 * earlier values.
	 */
	private void ioChannelDiagnostics(int op, int type, int channel, int deviceId, int internalLoopback, int multiple,
			int compareData, int stopOnError, long iterationCount, int payloadSize, long payloadData, byte[] out)
			throws AgentException {
		try {
			m_device.ioChannelDiagnostics(op, type, channel, deviceId, internalLoopback, multiple, compareData,
					stopOnError, iterationCount, payloadSize, payloadData, out);
		} catch (EIException ie) {
			throw new AgentException(Agent.OP_IO_CHANNEL_DIAGNOSTICS, ie.status);
		}
	}
	
	/**
	 * IO Channel Loopback Test
	 */
	void initiate_internal_loopback_test() throws AgentException{
		byte[] outputdata = new byte[16]; // TODO get correct length		
		m_diagType = DIAG_TYPE_LOOPBACK_TEST;
		// Op code 1 starts a test. The internal and external loopback tests differ only in the
		// fifth argument: 1 here, 0 for external.
		ioChannelDiagnostics(1, m_diagType, m_channelNo, 0, 1, 0, m_compareData, m_stopOnError, m_iterationCount,
				m_payloadSize, m_payloadData, outputdata);
		get_status(outputdata);
	}
	
	/**
	 * IO Channel External Loopback Test
	 */
	void initiate_external_loopback_test() throws AgentException{
		byte[] outputdata = new byte[16]; //TODO get correct length		
		m_diagType = DIAG_TYPE_LOOPBACK_TEST;
		// Same request as the internal loopback test, except the fifth argument is 0.
		ioChannelDiagnostics(1, m_diagType, m_channelNo, 0, 0, 0, m_compareData, m_stopOnError, m_iterationCount,
				m_payloadSize, m_payloadData, outputdata);
		get_status(outputdata);
	}
	
	/**
	 * IO Channel Echo Test
	 */
	void initiate_echo_test() throws AgentException{		
		byte[] outputdata = new byte[16]; //TODO get correct length		
		m_diagType = DIAG_TYPE_ECHO_TEST;
		// The device identifier is sent as 0, because it is unused for the loopback and ECHO
		// tests.
		ioChannelDiagnostics(1, m_diagType, m_channelNo, 0, 0, 0, m_compareData, m_stopOnError, m_iterationCount,
				m_payloadSize, m_payloadData, outputdata);
		get_status(outputdata);
	}
	
	
	/**
	 * Storage Device WRITE/READ-BUFFER Functional Test - single iteration.
	 */
	void initiate_write_read_buffer_single_test() throws AgentException{		
		byte[] outputdata = new byte[16]; //TODO get correct length		
		m_diagType = DIAG_TYPE_WRITE_READ_BUFFER_TEST;

		// The single and multiple WRITE/READ-BUFFER tests differ only in the sixth argument: 0
		// here, 1 for multiple.
		ioChannelDiagnostics(1, m_diagType, m_channelNo, m_deviceId,  
				0, 0, m_compareData, m_stopOnError, m_iterationCount,
				m_payloadSize, m_payloadData, outputdata);
		get_status(outputdata);

	}
	
	
	/**
	 * Storage Device WRITE/READ-BUFFER Functional Test - multiple iteration.
	 */
	void initiate_write_read_buffer_multiple_test() throws AgentException{
		byte[] outputdata = new byte[16]; //TODO get correct length				
		// Set before the call so that later progress replies are parsed with the 4-byte layout and
		// toString prints the WRITE/READ-BUFFER counters.
		m_multiple = 1;
		m_diagType = DIAG_TYPE_WRITE_READ_BUFFER_TEST;
		// The sixth argument is 1 for the multiple-iteration test, matching the m_multiple flag
		// set above.
		ioChannelDiagnostics(1, m_diagType, m_channelNo, m_deviceId,  
				0, 1, m_compareData, m_stopOnError, m_iterationCount,
				m_payloadSize, m_payloadData, outputdata);
		get_status(outputdata);
		
	}
	
	
	/**
	 * Abort diagnostic test.
	 */
	void abort_test() throws AgentException{
		byte[] outputdata = new byte[16]; //TODO get correct length		
		// Op code 2 aborts. It reuses the diagnostic type, channel and device identifier of
		// the test that was started, so it must run on the same instance that initiated the
		// test.
		ioChannelDiagnostics(2, m_diagType, m_channelNo, m_deviceId,
				0, 0, 0, 0, 0, 0, 0, outputdata);
		get_status(outputdata);
	}
	
	/**
	 * Get diagnostic progress.
	 */
	void get_progress() throws AgentException{
		// m_test_complete keeps the last additional status from a successful progress reply. Zero
		// means the test is still running, so polling continues. Any of 1 to 4 means the test has
		// ended, and after that the device is never queried again and the parsed counters stay
		// frozen.
		if (m_test_complete > 0){
			return;
		}
		
		// 68 bytes covers the largest layout parseData reads: the last 8-byte field starts at
		// offset 60, and 60 + 8 = 68.
		byte[] outputdata = new byte[68]; //TODO get correct length	
		
		// Op code 3 asks for progress. The fifth argument is 1 here; what it means to the
		// device is not defined in this class.
		ioChannelDiagnostics(3, m_diagType, m_channelNo, m_deviceId,
				1, 0, 0, 0, 0, 0, 0, outputdata);
		get_status(outputdata);
		// Status must be parsed before the result fields, and the check below depends on m_status
		// from this same reply.
		parseData(outputdata);
		
		// The completion flag is only latched on a successful reply. On an error status, the
		// additional status holds an error sub-code that would otherwise be taken for a progress
		// value.
		if (m_status == STATUS_OP_SUCCESS){
			m_test_complete = m_adstatus;
		}
	}
	
	/**
	 * Status fields sit at fixed offsets in every reply: status in bytes 4-5, additional status in
	 * bytes 6-7, and the echoed op code in byte 9. Because the status is read as 16 bits, the
	 * negative codes arrive as 0xFFFF, 0xFFFD and 0xFFFC, which is why the STATUS_ERROR constants
	 * hold 65535, 65533 and 65532 and not -1, -3 and -4.
	 */
	void get_status(byte[] data){
		m_status = Tool.getInt(data, 4, 2);
		m_adstatus = Tool.getInt(data, 6, 2);
		m_diagOpCode = Tool.getInt(data, 9, 1);
	}
	
	
	/*----------------------------------------------------*/
	/*            Diagnostic Result metods                       */	
	/*----------------------------------------------------*/	
	/**
	 * Get command status code.
	 * @return
	 */
	public int get_command_status_code(){
		return m_status;
	}
	
	/**
	 * Get command addtional status code.
	 * @return
	 */
	public int get_command_additional_status_code(){
		return m_adstatus;
	}
	
	/**
	 * Get command status string.
	 * @return
	 */
	public String get_command_status_string(){
		String str = "";
		if (m_status == STATUS_OP_SUCCESS){
			str = "Command/Operation completed successfully";
		} else if (m_status == STATUS_BUSY_TEST_IN_PROGRESS){
			str = "Busy - Test already in progress"; 
		} else if (m_status == STATUS_ERROR_COMMAND_PARAMETER_ERROR){
			str = "Command parameter error";
		} else if (m_status == STATUS_ERROR_INSUFFICIENT_RESOURCE){
			str = "Insufficient resources to carry out specified operation";
		} else if (m_status == STATUS_ERROR_NOT_READY){
			str = "Not Ready";
		} else {
			str = "Unknown status code - " + m_status;
		}
		return str;
	}
	
	/**
	 * Get addtional status string.
	 * @return
	 */
	public String get_command_additional_status_string(){
		String str = "";
	
		// Additional status values overlap between contexts, so 0 can mean "initiated", "in
		// progress" or "invalid parameter". The text is chosen first by m_status, and then, on
		// success, by the op code echoed in the reply.
		if (m_status == STATUS_OP_SUCCESS){
			// Op code 1: initiate test, 2: abort test, 3: get progress
			if ((m_diagOpCode == 1) || (m_diagOpCode == 2)){
				if (m_adstatus == ADSTATUS_INIT_ABORT_SUCCESS){
					str = "Test initiated/aborted successfully";
				} else {
					str = "Unknown additional status code - " + m_adstatus;
				}
			} else if (m_diagOpCode == 3){
				if (m_adstatus == ADSTATUS_GET_PROGRESS_TEST_IN_PROGRESS){
					str = "Test in progress";
				} else 	if (m_adstatus == ADSTATUS_GET_PROGRESS_TEST_COMPLETE_ERROR_FREE){
					str = "Test completed error-free";
				} else 	if (m_adstatus == ADSTATUS_GET_PROGRESS_TEST_COMPLETE_WITH_ERROR){
					str = "Test completed with errors";
				} else 	if (m_adstatus == ADSTATUS_GET_PROGRESS_TEST_ABORT_ERROR_FREE){
					str = "Test aborted by user error-free";
				} else 	if (m_adstatus == ADSTATUS_GET_PROGRESS_TEST_ABORT_WITH_ERROR){
					str = "Test aborted by user with errors";
				} else {
					str = "Unknown additional status code - " + m_adstatus;
				}
			}
		
			
		} else if (m_status == STATUS_BUSY_TEST_IN_PROGRESS){
			// Busy and Not Ready carry no additional status text, so an empty string is returned.
			str = ""; 
		} else if (m_status == STATUS_ERROR_COMMAND_PARAMETER_ERROR){
			if (m_adstatus == ADSTATUS_ERROR_GENERAL_INVALID_PARAMETER){
				str = "General invalid parameter";
			} else 	if (m_adstatus == ADSTATUS_ERROR_TEST_NOT_INIT_OR_ALREADY_ABORT){
				str = "Test not initiated or already aborted";
			} else 	if (m_adstatus == ADSTATUS_ERROR_INVALID_DEVICE_IDENTIFIER){
				str = "Invalid device identifier";
			} else {
				str = "Unknown additional status code - " + m_adstatus;
			}
		} else if (m_status == STATUS_ERROR_INSUFFICIENT_RESOURCE){
			if (m_adstatus == ADSTATUS_ERROR_GENERAL_INSUFFICIENT_RESOURCE){
				str = "General insufficient resources";
			} else 	if (m_adstatus == ADSTATUS_ERROR_MAX_CONCURRENT_OP_EXCEED){
				str = "Maximum number of concurrent operations exceeded";
			} else {
				str = "Unknown additional status code - " + m_adstatus;
			}
		} else if (m_status == STATUS_ERROR_NOT_READY){
			str = "";
		} 
		return str;
	}
	
	/**
	 * Get requested iteration count (for device functional test only).
	 * @return
	 */
	public long get_requested_iteration_count(){
		return m_requested_iteration_count;
	}
	public String get_requested_iteration_count_string(){
		return "Requested iteration count: " + get_requested_iteration_count();
	}
	
	/**
	 * Get actual executed iteration count (for device functional test only).
	 * @return
	 */
	public long get_actual_executed_iteration_count(){
		return m_actual_execute_iteration_count;
	}
	public String get_actual_executed_iteration_count_string(){
		return "Actually executed iteration count: " + get_actual_executed_iteration_count();
	}
	
	/**
	 * Get number of IO errors encountered.
	 * @return
	 */
	public long get_number_of_io_errors(){
		return m_number_of_errors;
	}
	public String get_number_of_io_errors_string(){
		return "Number of IO errors encountered: " + get_number_of_io_errors();
	}
	
	/**
	 * Get iternation count of last error encountered.
	 * @return
	 */
	public long get_iteration_count_of_last_error_encountered(){
		return m_iteration_count_of_last_error;
	}
	public String get_iteration_count_of_last_error_encountered_string(){
		return "Iteration count of last IO errors encountered: " + get_iteration_count_of_last_error_encountered();
	}

	
	/**
	 * Get number of miscompares encountered.
	 * @return
	 */
	public long get_number_of_miscompare(){
		return m_number_of_miscompare;
	}
	public String get_number_of_miscompare_string(){
		return "Number of miscompares encountered: " + get_number_of_miscompare();
	}
	
	/**
	 * Get iternation count of last miscompare encountered.
	 * @return
	 */
	public long get_iteration_count_of_last_miscompare_encountered(){
		return m_iteration_count_of_last_miscompare;
	}
	public String get_iteration_count_of_last_miscompare_encountered_string(){
		return "Iteration count of last miscompare encountered: " + get_iteration_count_of_last_miscompare_encountered();
	}
	
	/**
	 * Get total requested write buffer iteration count (for write/read buffer test only).
	 * @return
	 */
	public int get_requested_wrtie_buffer_iteration_count(){
		return m_req_write_buf_iteration_count;
	}
	public String get_requested_wrtie_buffer_iteration_count_string(){
		return "Requested WRITE-BUFFER iteration count: " + get_requested_wrtie_buffer_iteration_count();
	}
	
	/**
	 * Get total requested read buffer iteration count (for write/read buffer test only).
	 * @return
	 */
	public int get_requested_read_buffer_iteration_count(){
		return m_req_read_buf_iteration_count;
	}
	public String get_requested_read_buffer_iteration_count_string(){
		return "Requested READ-BUFFER iteration count: " + get_requested_read_buffer_iteration_count();
	}
	
	/**
	 * Get total actual executed write buffer iteration count (for write/read buffer test only).
	 * @return
	 */
	public int get_actual_executed_write_buffer_iteration_count(){
		return m_actual_write_buf_iteration_count;
	}
	public String get_actual_executed_write_buffer_iteration_count_string(){
		return "Actually executed WRITE-BUFFER iteration count: " + get_actual_executed_write_buffer_iteration_count();
	}
	
	/**
	 * Get total actual executed read buffer iteration count (for write/read buffer test only).
	 * @return
	 */
	public int get_actual_executed_read_buffer_iteration_count(){
		return m_actual_read_buf_iteration_count;
	}
	public String get_actual_executed_read_buffer_iteration_count_string(){
		return "Actually executed READ-BUFFER iteration count: " + get_actual_executed_read_buffer_iteration_count();
	}
	
	/**
	 * Get number of WRITE-BUFFER IO errors encountered (for write/read buffer test only).
	 * @return
	 */
	public int get_number_of_write_buffer_io_errors(){
		return m_number_of_write_buf_errors;
	}
	public String get_number_of_write_buffer_io_errors_string(){
		return "Number of WRITE-BUFFER IO errors encountered: " + get_number_of_write_buffer_io_errors();
	}
	
	/**
	 * Get number of READ-BUFFER IO errors encountered (for write/read buffer test only).
	 * @return
	 */
	public int get_number_of_read_buffer_io_errors(){
		return m_number_of_read_buf_errors;
	}
	public String get_number_of_read_buffer_io_errors_string(){
		return "Number of READ-BUFFER IO errors encountered: " + get_number_of_read_buffer_io_errors();
	}
	
	/**
	 * Get iternation count of last write buffer IO error encountered (for write/read buffer test only).
	 * @return
	 */
	public int get_iteration_count_of_last_write_buffer_io_error_encountered(){
		return m_iteration_count_of_last_write_buf_error;
	}
	public String get_iteration_count_of_last_write_buffer_io_error_encountered_string(){
		return "Iteration count of last WRITE-BUFFER IO errors encountered: " + get_iteration_count_of_last_write_buffer_io_error_encountered();
	}
	
	/**
	 * Get iternation count of last read buffer IO error encountered (for write/read buffer test only).
	 * @return
	 */
	public int get_iteration_count_of_last_read_buffer_io_error_encountered(){
		return m_iteration_count_of_last_read_buf_error;
	}
	public String get_iteration_count_of_last_read_buffer_io_error_encountered_string(){
		return "Iteration count of last READ-BUFFER IO errors encountered: " + get_iteration_count_of_last_read_buffer_io_error_encountered();
	}
	
	/**
	 * Get iternation count of last read buffer miscompare encountered (for write/read buffer test only).
	 * @return
	 */
	public long get_iteration_count_of_last_read_buffer_miscompare_encountered(){
		// Reads the same field as get_iteration_count_of_last_miscompare_encountered, which is
		// only filled by the 8-byte layout.
		return m_iteration_count_of_last_miscompare;
	}
	public String get_iteration_count_of_last_read_buffer_miscompare_encountered_string(){
		return "Iteration count of last READ-BUFFER miscompare encountered: " + get_iteration_count_of_last_read_buffer_miscompare_encountered();
	}
	
	/**
	 * Get diagnostic type.
	 * @return
	 */
	public int get_diagnostic_type(){
		return m_diagType;
	}
	public String get_diagnostic_type_string(){
		String str = "";
		if (m_diagType == DIAG_TYPE_LOOPBACK_TEST){
			str = "Loopback Test";
		} else if (m_diagType == DIAG_TYPE_ECHO_TEST){
			str = "ECHO Test";
		} else if (m_diagType == DIAG_TYPE_WRITE_READ_BUFFER_TEST){
			str = "WRITE/READ - BUFFER Device Test";
		}
		return str;
	}
	
	/**
	 * Get channel number.
	 * @return
	 */
	public int get_channel_number(){
		return m_channelNo;
	}
	public String get_channel_number_string(){
		return "Channel: " + m_channelNo;
	}
	
	/**
	 * Get device identifier.
	 * @return
	 */
	public int get_device_identifier(){
		return m_deviceId;
	}
	public String get_device_identifier_string(){
		return "Device Identifier: " + m_deviceId;
	}
	
	@Override
	public String toString(){
		String str = get_diagnostic_type_string() + "\n";
		str += get_channel_number_string() + "\n";
		// The device identifier is only meaningful for the WRITE/READ-BUFFER test, so it is only
		// printed for that type.
		if (m_diagType == DIAG_TYPE_WRITE_READ_BUFFER_TEST){
			str += get_device_identifier_string() + "\n";
		}
		str += get_command_status_string() + "\n";
		str += get_command_additional_status_string() + "\n";
		
		if (m_multiple == 0){
			str += get_requested_iteration_count_string() + "\n";
			str += get_actual_executed_iteration_count_string() + "\n";
			str += get_number_of_io_errors_string() + "\n";
			str += get_iteration_count_of_last_error_encountered_string() + "\n";
			str += get_number_of_miscompare_string() + "\n";
			str += get_iteration_count_of_last_miscompare_encountered_string() + "\n";
		} else {
			str += get_requested_wrtie_buffer_iteration_count_string() + "\n";
			str += get_requested_read_buffer_iteration_count_string() + "\n";
			str += get_actual_executed_write_buffer_iteration_count_string() + "\n";
			str += get_actual_executed_read_buffer_iteration_count_string() + "\n";
			str += get_number_of_write_buffer_io_errors_string() + "\n";
			str += get_number_of_read_buffer_io_errors_string() + "\n";
			str += get_iteration_count_of_last_write_buffer_io_error_encountered_string() + "\n";
			str += get_iteration_count_of_last_read_buffer_io_error_encountered_string() + "\n";
			// In the multiple layout, these two lines print fields that are filled by the 8-byte
			// layout, so they show values from an earlier parse or 0.
			str += get_number_of_io_errors_string() + "\n";
			str += get_iteration_count_of_last_read_buffer_miscompare_encountered_string() + "\n";
		}
		return str;
	}
}
