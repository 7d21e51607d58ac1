/*
 * Drives IoChannelDiagnosticResult against a Device opened on a StandIn whose DATA gives channel 0
 * no devices and channel 1 the devices 3 and 4. The same DATA places an IO error at iteration 2, a
 * read error at iteration 5 and a miscompare at iteration 3. Each test starts a diagnostic, polls
 * get_progress until the additional status code turns nonzero, then reads the counters and status
 * strings. Controller statuses end up in the result's codes and strings, whereas an exception
 * thrown by Device.ioChannelDiagnostics reaches the caller as an AgentException.
 */
package jalterix.diagnostic;

import static org.junit.Assert.*;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import org.junit.Test;

import testutil.StandIn;

public class IoChannelDiagnosticResultTest {

    static final String DATA = "ctlr.1.diag.0.devices=\n" + "ctlr.1.diag.1.devices=3,4\n" + "ctlr.1.diag.1.errorAt=2\n"
            + "ctlr.1.diag.1.readErrorAt=5\n" + "ctlr.1.diag.1.miscompareAt=3\n";

    static Device open(StandIn s) throws Exception {
        return new Device("127.0.0.1", s.port, 0x8A1F20, 0, (byte) 0, false, false, false);
    }

    /**
     * Every result uses a payload size of 512 and payload data 0xA5A5; only channel, device,
     * compare, stop-on-error and iteration count vary between tests.
     */
    static IoChannelDiagnosticResult test(Device d, int channel, int device, int compare, int stop, long iterations) {
        return new IoChannelDiagnosticResult(d, channel, device, compare, stop, iterations, 512, 0xA5A5L);
    }

    /** Polls until the test ends; returns the number of polls. */
    static int pollToEnd(IoChannelDiagnosticResult r) throws Exception {
        int polls = 0;
        // The loop ends once the additional status code is nonzero, which marks the end of the
        // test, or after 20 polls so that a test that never ends cannot hang the run; the command
        // status must be 0 on every poll.
        do {
            r.get_progress();
            polls++;
            assertEquals(0, r.get_command_status_code());
        } while (r.get_command_additional_status_code() == 0 && polls < 20);
        return polls;
    }

    @Test
    public void loopbackAndEchoRunToTheEnd() throws Exception {
        try (StandIn s = new StandIn(StandIn.shippedData() + DATA)) {
            Device d = open(s);
            IoChannelDiagnosticResult loop = test(d, 0, 0, 0, 0, 4);
            loop.initiate_internal_loopback_test();
            assertEquals("Test initiated/aborted successfully", loop.get_command_additional_status_string());
            // After the first poll, 2 of the 4 iterations have run; the test ends two polls later,
            // three polls in all.
            loop.get_progress();
            assertEquals("Test in progress", loop.get_command_additional_status_string());
            assertEquals(2, loop.get_actual_executed_iteration_count());
            assertEquals(3, 1 + pollToEnd(loop));
            assertEquals("Test completed error-free", loop.get_command_additional_status_string());
            assertEquals(4, loop.get_actual_executed_iteration_count());
            assertTrue(s.printed("diagnostic test 1 started on channel 0, 4 iterations"));

            IoChannelDiagnosticResult echo = test(d, 0, 0, 0, 0, 1);
            echo.initiate_echo_test();
            // A one-iteration echo test ends on its first poll.
            assertEquals(1, pollToEnd(echo));
            // toString lists the test name, channel, command status, additional status and both
            // iteration counts, one per line.
            assertTrue(echo.toString().startsWith("ECHO Test\nChannel: 0\nCommand/Operation completed successfully\n"
                    + "Test completed error-free\nRequested iteration count: 1\nActually executed iteration count: 1\n"));
            d.close();
        }
    }

    @Test
    public void writeReadBufferCountersOfBothLayouts() throws Exception {
        try (StandIn s = new StandIn(StandIn.shippedData() + DATA)) {
            Device d = open(s);
            // Device 3 with compare on, over 6 iterations: errors at iterations 2 and 5 give 2 IO
            // errors with the last at 5, and the miscompare at iteration 3 is the only one.
            IoChannelDiagnosticResult single = test(d, 1, 3, 1, 0, 6);
            single.initiate_write_read_buffer_single_test();
            pollToEnd(single);
            assertEquals("Test completed with errors", single.get_command_additional_status_string());
            assertEquals(6, single.get_actual_executed_iteration_count());
            assertEquals(2, single.get_number_of_io_errors());
            assertEquals(5, single.get_iteration_count_of_last_error_encountered());
            assertEquals(1, single.get_number_of_miscompare());
            assertEquals(3, single.get_iteration_count_of_last_miscompare_encountered());
            assertTrue(single.toString().contains("Device Identifier: 3\n"));

            // Device 4 uses the multiple layout, which keeps separate write and read counters; the
            // write error lands at iteration 2 and the read error at iteration 5, each counted
            // once.
            IoChannelDiagnosticResult multiple = test(d, 1, 4, 0, 0, 6);
            multiple.initiate_write_read_buffer_multiple_test();
            pollToEnd(multiple);
            assertEquals(6, multiple.get_actual_executed_write_buffer_iteration_count());
            assertEquals(5, multiple.get_actual_executed_read_buffer_iteration_count()); // no read after the failed write
            assertEquals(1, multiple.get_number_of_write_buffer_io_errors());
            assertEquals(1, multiple.get_number_of_read_buffer_io_errors());
            assertEquals(2, multiple.get_iteration_count_of_last_write_buffer_io_error_encountered());
            assertEquals(5, multiple.get_iteration_count_of_last_read_buffer_io_error_encountered());

            // stop on error ends the test at the first IO error
            IoChannelDiagnosticResult stop = test(d, 1, 3, 0, 1, 6);
            stop.initiate_write_read_buffer_single_test();
            // One poll is enough: the run stops after 2 iterations and reports additional status
            // 2.
            assertEquals(1, pollToEnd(stop));
            assertEquals(2, stop.get_actual_executed_iteration_count());
            assertEquals(2, stop.get_command_additional_status_code());
            d.close();
        }
    }

    @Test
    public void abortStopsTheTest() throws Exception {
        try (StandIn s = new StandIn(StandIn.shippedData() + DATA)) {
            Device d = open(s);
            IoChannelDiagnosticResult r = test(d, 1, 0, 0, 0, 100);
            // After one poll, 50 of the 100 iterations have run. abort_test first reports that the
            // abort was initiated, and only the next poll shows the aborted-with-errors result
            // together with the 2 errors hit by then.
            r.initiate_external_loopback_test();
            r.get_progress();
            r.abort_test();
            assertEquals("Test initiated/aborted successfully", r.get_command_additional_status_string());
            r.get_progress();
            assertEquals("Test aborted by user with errors", r.get_command_additional_status_string());
            assertEquals(50, r.get_actual_executed_iteration_count());
            assertEquals(2, r.get_number_of_io_errors());
            assertTrue(s.printed("aborted after 50 iterations"));

            // A second abort finds no running test and comes back as a parameter error in the
            // result, not as an exception.
            r.abort_test();
            assertEquals("Command parameter error", r.get_command_status_string());
            assertEquals("Test not initiated or already aborted", r.get_command_additional_status_string());

            // a multiple WRITE/READ-BUFFER test keeps its layout after the abort
            IoChannelDiagnosticResult m = test(d, 1, 4, 0, 0, 100);
            m.initiate_write_read_buffer_multiple_test();
            m.get_progress();
            m.abort_test();
            m.get_progress();
            assertEquals("Test aborted by user with errors", m.get_command_additional_status_string());
            // Aborted after one poll, the multiple test shows 50 write iterations and 49 read
            // iterations.
            assertTrue(m.toString().contains("Actually executed WRITE-BUFFER iteration count: 50\n"
                    + "Actually executed READ-BUFFER iteration count: 49\n"));
            d.close();
        }
    }

    @Test
    public void controllerErrorIsPassedOn() throws Exception {
        try (StandIn s = new StandIn(StandIn.shippedData() + DATA)) {
            // This Device subclass makes every ioChannelDiagnostics call throw EIException with
            // status 3. The loop checks that initiate, abort and progress each throw an
            // AgentException with that status, rather than recording the status in the result.
            Device d = new Device("127.0.0.1", s.port, 0x8A1F20, 0, (byte) 0, false, false, false) {
                @Override
                public void ioChannelDiagnostics(int op, int type, int channel, int deviceId, int internalLoopback, int multiple, int compareData,
                        int stopOnError, long iterationCount, int payloadSize, long payloadData, byte[] out) throws EIException {
                    throw new EIException(3);
                }
            };
            IoChannelDiagnosticResult r = test(d, 0, 0, 0, 0, 4);
            for (int op = 1; op <= 3; op++) {
                try {
                    if (op == 1) {
                        r.initiate_internal_loopback_test();
                    } else if (op == 2) {
                        r.abort_test();
                    } else {
                        r.get_progress();
                    }
                    fail("op " + op);
                } catch (AgentException e) {
                    assertEquals(3, e.status);
                }
            }
            d.close();
        }
    }

    @Test
    public void busyAndParameterErrors() throws Exception {
        try (StandIn s = new StandIn(StandIn.shippedData() + DATA)) {
            Device d = open(s);
            // A test left running on channel 0 makes a second start on that channel report Busy.
            test(d, 0, 0, 0, 0, 10).initiate_internal_loopback_test();
            IoChannelDiagnosticResult r = test(d, 0, 0, 0, 0, 10);
            r.initiate_echo_test();
            assertEquals("Busy - Test already in progress", r.get_command_status_string());

            // Channel 7 is neither of the two channels DATA describes, so it gets a general
            // parameter error.
            r = test(d, 7, 0, 0, 0, 10);
            r.initiate_echo_test();
            assertEquals(IoChannelDiagnosticResult.STATUS_ERROR_COMMAND_PARAMETER_ERROR, r.get_command_status_code());
            assertEquals("General invalid parameter", r.get_command_additional_status_string());

            // Device 9 is not in channel 1's device list of 3 and 4.
            r = test(d, 1, 9, 0, 0, 10);
            r.initiate_write_read_buffer_single_test();
            assertEquals("Invalid device identifier", r.get_command_additional_status_string());

            // progress on nothing started: an error, so polling goes on asking
            r = test(d, 1, 3, 0, 0, 10);
            r.get_progress();
            r.get_progress();
            assertEquals("Test not initiated or already aborted", r.get_command_additional_status_string());
            // Two polls give the same answer, and the test is never marked complete.
            assertEquals(0, r.m_test_complete);
            d.close();
        }
    }
}
