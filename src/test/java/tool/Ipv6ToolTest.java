/*
 * Checks that Ipv6Tool.chkInterface returns null within 10 s when every interface on the host is
 * listed in skipInterface.
 */
package tool;

import static org.junit.Assert.assertNull;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class Ipv6ToolTest {

    @Test(timeout = 10000)
    public void noInterfaceToProbeEndsTheWait() throws Exception {
        // every interface skipped: as on a host with no link-local interface
        String[] skip = Ipv6Tool.skipInterface;
        List<String> all = new ArrayList<String>();
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            all.add(n.getDisplayName());
        }
        // Lists every interface by display name, the same names skipInterface is compared against.
        Ipv6Tool.skipInterface = all.toArray(new String[0]);
        try {
            assertNull(Ipv6Tool.chkInterface("fe80::1", 58632, 0));
        } finally {
            // The static list is restored so that later tests see the original skip list.
            Ipv6Tool.skipInterface = skip;
        }
    }
}
