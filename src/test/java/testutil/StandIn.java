/*
 * Launches AgentStandIn as a child java process from its source file, on a port found by binding a
 * free one and releasing it, with the given data in a temp file. The constructor blocks until the
 * first output line, which must mention "listening", so tests connect only once the server is up.
 * A daemon thread then collects every later line into lines. printed() searches that list and
 * waits on its monitor for new lines. close() destroys the process.
 */
package testutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the agent stand-in (stubs/AgentStandIn.java) on a free loopback port with the given data,
 * and keeps the lines it prints.
 */
public class StandIn implements AutoCloseable {

    public final int port;
    private final Process process;
    private final List<String> lines = new ArrayList<String>();

    public StandIn(String data) throws Exception {
        File file = File.createTempFile("agent", ".data");
        file.deleteOnExit();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AgentStandIn.java",
                String.valueOf(port), file.getPath()).redirectErrorStream(true).start();
        BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String first = in.readLine();
        if (first == null || !first.contains("listening")) {
            throw new IllegalStateException("stand-in did not start: " + first);
        }
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    // notifyAll wakes any printed() call that is waiting for a new line.
                    synchronized (lines) {
                        lines.add(line);
                        lines.notifyAll();
                    }
                }
            } catch (Exception e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** The shipped data file's text. */
    public static String shippedData() throws Exception {
        // The path is relative to the working directory, as it is for the child process.
        return new String(Files.readAllBytes(new File("stubs/agent.data").toPath()), StandardCharsets.UTF_8);
    }

    /** Waits up to 5 s for a printed line that contains text. */
    public boolean printed(String text) throws InterruptedException {
        // The deadline is fixed once, so repeated wake-ups never stretch the wait beyond 5 s.
        long end = System.currentTimeMillis() + 5000;
        synchronized (lines) {
            while (true) {
                // Every line is scanned again, since a match may have arrived before this call.
                for (String line : lines) {
                    if (line.contains(text)) {
                        return true;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                // wait releases the lock so the reader thread can add lines, and it returns on
                // notify or timeout before the loop checks again.
                lines.wait(left);
            }
        }
    }

    public void close() {
        process.destroy();
    }
}
