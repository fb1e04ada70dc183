/*
 * Accepts connections on a background thread and serves each one on its own thread, answering
 * every boardid line until the client closes. Closing the server socket makes accept throw, which
 * ends the accept loop.
 */
package com.zenvevan.ffcamlib;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stands in for the drone's firmware-update port (TCP, 8888 on the drone): listens on 127.0.0.1
 * at the given port and answers each "boardid" line with "<ic> <id>", the board it was given.
 * Run: java -cp target/classes com.zenvevan.ffcamlib.UpdatePortStub 8888 7 1
 */
public class UpdatePortStub implements Closeable {
    private final ServerSocket server;

    public UpdatePortStub(int port, final int ic, final int id) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket client = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client, ic, id);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    private static void serve(Socket client, int ic, int id) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "US-ASCII"));
            OutputStream out = c.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().equals("boardid")) {
                    out.write((ic + " " + id + "\n").getBytes("US-ASCII"));
                    out.flush();
                }
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws IOException {
        new UpdatePortStub(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        System.out.println("update port stand-in on 127.0.0.1:" + args[0]);
    }
}
