/*
 * Runs a TCP proxy on a free loopback port that relays each request line to the agent at target
 * and passes its one reply back. Lines whose first word is in fail get an agent error instead and
 * never reach the agent. One daemon thread accepts clients, and each client gets its own agent
 * socket and its own daemon relay thread. close() shuts the listening socket, which makes accept
 * throw and ends the accept loop.
 */
package testutil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Passes the agent wire on to a stand-in line by line, but answers each request whose opcode is in
 * fail with "AGENT opcode 7", an agent error that is not a lost connection.
 */
public class FailingProxy implements AutoCloseable {

    /**
     * Relay threads read this concurrent set while a test may change it.
     */
    public final Set<String> fail = ConcurrentHashMap.newKeySet();
    public final int port;
    private final ServerSocket server = new ServerSocket(0);

    public FailingProxy(int target) throws IOException {
        port = server.getLocalPort();
        start(() -> {
            while (true) {
                Socket client = server.accept();
                // Each client gets its own agent connection, so replies stay paired with requests
                // in order.
                Socket agent = new Socket("127.0.0.1", target);
                start(() -> {
                    BufferedReader in = reader(client), back = reader(agent);
                    Writer out = writer(client), on = writer(agent);
                    for (String line; (line = in.readLine()) != null; ) {
                        String op = line.split(" ")[0], reply = "AGENT " + op + " 7";
                        if (!fail.contains(op)) {
                            on.write(line + "\n");
                            on.flush();
                            // One request gets exactly one reply line, so exactly one line is read
                            // back.
                            reply = back.readLine();
                        }
                        // A null reply means the agent closed the connection; ending the relay
                        // then closes both sockets, so the client also sees the connection lost.
                        if (reply == null) {
                            break;
                        }
                        out.write(reply + "\n");
                        out.flush();
                    }
                    client.close();
                    agent.close();
                });
            }
        });
    }

    interface Job {
        void run() throws IOException;
    }

    /**
     * The daemon thread lets the test JVM exit while jobs still block. An IOException ends the job
     * silently, which is how closing a socket stops a loop.
     */
    static void start(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (IOException e) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    static BufferedReader reader(Socket s) throws IOException {
        return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
    }

    static Writer writer(Socket s) throws IOException {
        return new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
    }

    public void close() throws IOException {
        server.close();
    }
}
