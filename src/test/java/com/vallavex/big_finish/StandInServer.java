/*
 * Launches the content server in its own Java process and returns its base URL, which it also
 * stores in the content.host property. Once that property is set, later calls return it at once,
 * so within one JVM only the first call launches a server. The method is synchronized, so two
 * concurrent first calls cannot both launch one.
 */
package com.vallavex.big_finish;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/** Starts the stand-in content server (stubs/server) once per test JVM and points the app at it with content.host. */
public final class StandInServer {
    private StandInServer() {
    }

    public static synchronized String start() throws Exception {
        String host = System.getProperty("content.host");
        if (host != null) {
            return host;
        }
        int port;
        // Port 0 asks the system for a free port, which is read and then released for the server
        // to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "stubs/server/ContentServer.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/content-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // 300 tries 100 ms apart give the server about 30 seconds to accept a connection.
        for (int i = 0; i < 300; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                host = "http://127.0.0.1:" + port;
                System.setProperty("content.host", host);
                return host;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the content server did not start; see target/content-server.log");
    }
}
