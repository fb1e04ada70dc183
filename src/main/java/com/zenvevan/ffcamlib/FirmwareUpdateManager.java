/*
 * Opens one TCP connection to the given address on a background thread as soon as the object is
 * built, and reports 1 on success or -1 on failure. startUpDate later reuses that same socket on
 * another thread to ask for the board. Every result goes through report, which posts it to a
 * main-thread Handler. The volatile mClosed flag, set by closeUpDate, stops new posts and also
 * drops posts already queued. Listeners are read only when a posted message runs, so setting them
 * on the main thread right after construction is still in time.
 */
package com.zenvevan.ffcamlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Talks to the drone's firmware-update port (TCP 8888). The socket work runs on a background
 * thread; every report comes on the main thread, and none after closeUpDate.
 */
public class FirmwareUpdateManager {

    public interface GetBordId {
        void boradId(int ic, int id);
    }

    public interface SocketConnect {
        void onConnectSstae(int state);
    }

    private static final int PORT = 8888;

    public GetBordId mGetBordId;
    private SocketConnect mSocketConnect;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile Socket mSocket;
    private volatile boolean mClosed = false;

    public FirmwareUpdateManager(Context context, final String ip) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                // The socket is published before connecting, so closeUpDate can close a socket
                // that is still blocked in connect. The connect then fails into the catch.
                mSocket = socket;
                try {
                    // Waits at most 5000 ms; a timeout or a refusal lands in the catch and reports
                    // -1.
                    socket.connect(new InetSocketAddress(ip, PORT), 5000);
                    // closeUpDate may have run while connect was blocking; in that case the fresh
                    // connection is closed here and nothing is reported.
                    if (mClosed) {
                        socket.close();
                        return;
                    }
                    report(1, 0, 0);
                } catch (Exception e) {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                    report(-1, 0, 0);
                }
            }
        }).start();
    }

    public void setOnSocketConnectListener(SocketConnect listener) {
        mSocketConnect = listener;
    }

    /** Asks the drone for its board ("boardid\n") and reports the "<ic> <id>" reply. */
    public void startUpDate() {
        final Socket socket = mSocket;
        // Until the constructor's thread has connected, mSocket is null or unconnected and the
        // request is dropped without any report. Callers should wait for state 1 first.
        if (socket == null || !socket.isConnected()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write("boardid\n".getBytes("US-ASCII"));
                    out.flush();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
                    String line = in.readLine();
                    if (line == null) {
                        return;
                    }
                    // Example: the reply " 3  12 " trims and splits to {"3","12"} and reports ic
                    // 3, id 12. A non-numeric field or a single field throws into the catch, and
                    // no board is reported.
                    String[] parts = line.trim().split("\\s+");
                    report(0, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void closeUpDate() {
        mClosed = true;
        // Removes reports that are posted but not yet run; reports posted after this are stopped
        // by the mClosed checks in report.
        mHandler.removeCallbacksAndMessages(null);
        Socket socket = mSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** state 1/-1 goes to the connect listener; state 0 carries the board to mGetBordId. */
    private void report(final int state, final int ic, final int id) {
        // Checked twice: here to avoid posting at all, and again in the runnable, because
        // closeUpDate can run between the post and its delivery.
        if (mClosed) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mClosed) {
                    return;
                }
                // State 0 is only ever produced by the board reply; 1 and -1 come from the
                // constructor's connect attempt.
                if (state == 0) {
                    if (mGetBordId != null) {
                        mGetBordId.boradId(ic, id);
                    }
                } else if (mSocketConnect != null) {
                    mSocketConnect.onConnectSstae(state);
                }
            }
        });
    }
}
