/*
 * Builds 36-byte diagnostic result records and checks the text that TestIdentifier.toString makes
 * from them. The cases cover status and error codes, unknown codes, the controller and diagnostic
 * level labels, and register/memory additional data.
 */
package jalterix.diagnostic;

import static org.junit.Assert.*;

import org.junit.Test;

import tool.Tool;

public class TestIdentifierTest {

    /**
     * Puts the status at byte 1, the error code at 2, the data type at 6, the requested and actual
     * counts in six bytes at 8 and 14, and the failed count at 20; both counts are cast to int
     * first.
     */
    static byte[] result(int status, int error, long requested, long actual, int failed, int dataType) {
        byte[] r = new byte[36];
        r[1] = (byte) status;
        Tool.setValue(r, error, 2, 2);
        Tool.setValue(r, dataType, 6, 2);
        Tool.setValue(r, (int) requested, 8, 6);
        Tool.setValue(r, (int) actual, 14, 6);
        Tool.setValue(r, failed, 20, 4);
        return r;
    }

    @Test
    public void passedTest() {
        TestIdentifier t = new TestIdentifier(TestIdentifier.ID_MEMORY);
        // The further arguments of SetByteData print as Primary(Single), S/N 1234, Extended
        // Diagnostic and, with 0 as the last argument, All tests success.
        t.SetByteData(result(0, 0, 10, 10, 0, 0), 1, 1234, 2, 0);
        assertEquals("Memory Test, Primary(Single) S/N: 1234, Extended Diagnostic, All tests success\n"
                + "  Status: Test success\n  Error Code: No Error\n  Request Iteration Count: 10 \n"
                + "  Actual Iteration Count: 10\n  Failed Count: 0\n  Additional: No additional data\n\n", t.toString());
    }

    @Test
    public void failedTests() {
        TestIdentifier t = new TestIdentifier(TestIdentifier.ID_XOR_ENGINE);
        // Here 0 prints as Secondary, 3 as Abbreviated, and 0x03 as the last argument reports
        // failures.
        t.SetByteData(result(0x05, 1, 8, 3, 1, 0), 0, 7, 3, 0x03);
        String s = t.toString();
        assertTrue(s, s.startsWith("XOR Engine Test, Secondary S/N: 7, Abbreviated Diagnostic, Some or All tests failed !\n"));
        assertTrue(s, s.contains("Status: Test failed\n  Error Code: General Error\n")); // 0x05: low bits 01
        assertTrue(s, s.contains("Failed Count: 1\n"));

        // Controller 2 and level 1 print no label, which leaves two spaces before S/N. Error code
        // 0x0100 prints as its decimal number 256, and data type 2 prints a generic line.
        t.SetByteData(result(0x03, 0x0100, 8, 8, 2, 2), 2, 7, 1, 0);
        s = t.toString();
        assertTrue(s, s.startsWith("XOR Engine Test,  S/N: 7, All tests success"));
        assertTrue(s, s.contains("Status: Test continued after failure\n  Error Code: Unknown Error Code: 256\n"));
        assertTrue(s, s.endsWith("Additional: Unknown additional data type\n\n"));
        assertEquals("Unknown Identifier Type: 2", new TestIdentifier((byte) 2).GetIdentifierTypeString());
    }

    @Test
    public void registerMemoryData() {
        byte[] r = result(1, 1, 1, 1, 1, 1);
        Tool.setValue(r, 0x1000, 24, 4);
        // The address, expected data and actual data at bytes 24, 28 and 32 print as lowercase
        // hex, so -1 shows as ffffffff.
        Tool.setValue(r, 0xA5A5A5A5, 28, 4);
        Tool.setValue(r, -1, 32, 4);
        TestIdentifier t = new TestIdentifier(TestIdentifier.ID_ASIC_CHIPSET_REGISTER);
        t.SetByteData(r, 1, 1, 2, 1);
        assertTrue(t.toString().endsWith("Additional: Register/Momory Test, "
                + "ItemAddress: 1000, ExpectedData: a5a5a5a5, ActualData: ffffffff\n\n"));
        r[24] = 0; // SetByteData kept its own copy
        assertEquals(0x1000, t.GetIdentifierTestAdditionalData_ItemAddress());
    }
}
