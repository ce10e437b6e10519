/*
 * Keeps one TCP connection whose socket is this object, and splits its traffic between two
 * threads. The constructor connects with keep-alive, a 5 second timeout and no-delay. start2 then
 * starts a reader thread that passes each non-empty line to the listener, and a writer thread that
 * runs a Looper. send posts strings to that Looper's handler, and the writer thread writes them
 * out. The reader and writer threads set the readable and writable flags under a lock on this
 * object. The thread that sets its flag second fires onConnected, so the callback comes only when
 * both sides are ready.
 */
package com.cyrotec.app.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cyrotec.app.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient extends Socket {
    private onReceiveListener listener;
    private writLineThread writer;
    private readLineThread reader;
    private Handler handler;
    /**
     * Connect timeout in milliseconds; only the constructor reads it.
     */
    private int timeout = 5000;
    private boolean readable;
    private boolean writable;
    /**
     * Points at this object; the inner thread classes take their input and output streams through
     * it.
     */
    private Socket socket;


    public SocketClient(String host, int port) throws IOException {
        setKeepAlive(true);
        // Blocks for up to the timeout and throws on failure, so start2 never runs for an
        // unconnected client.
        connect(new InetSocketAddress(host, port), timeout);
        setTcpNoDelay(true);
        socket = this;
    }

    public boolean isWritable() {
        return writable;
    }

    public boolean isReadable() {
        return readable;
    }

    /**
     * Must be called once after construction. The handler is created later on the writer thread,
     * so a send that comes before that thread runs is dropped.
     */
    public synchronized void start2(onReceiveListener listener) throws IOException {
        this.listener = listener;
        reader = new readLineThread();
        writer = new writLineThread();
    }

    @Override
    public synchronized void close() throws IOException {
        if (writer != null) {
            writer.shutdown();
        }
        if (reader != null) {
            reader.interrupt();
        }
        super.close();
    }

    /**
     * Queues the string as message 1 and adds no line ending; delivery and write errors are
     * reported later from the writer thread.
     */
    public void send(String string) {
        if (handler != null) {
            try {
                handler.obtainMessage(1, string).sendToTarget();
            } catch (Exception e) {
                writable = false;
                e.printStackTrace();
                if (listener != null) {
                    listener.onException(e);
                }
            }
        }
    }

    class readLineThread extends Thread {
        private BufferedReader input;

        public readLineThread() throws IOException {
            input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            start();
        }

        @Override
        public void run() {
            try {
                boolean both;
                synchronized (SocketClient.this) {
                    readable = true;
                    both = writable;
                }
                if (both && listener != null) {
                    listener.onConnected();
                }
                // The interrupt flag is checked only between lines.
                while (!Thread.currentThread().isInterrupted()) {
                    String command = input.readLine();
                    // A null line means the peer closed its side; "byeClient" ends the loop the
                    // same way.
                    if (command == null || "byeClient".equals(command)) {
                        break;
                    }
                    if (!TextUtils.isEmpty(command)) {
                        Log.e("zhangsan", "receiving:" + command);
                        if (listener != null) {
                            listener.receive(command);
                        }
                    }
                }
                readable = false;
            } catch (IOException e) {
                readable = false;
                e.printStackTrace();
                if (listener != null) {
                    listener.onException(e);
                }
            }
            // Runs after both a normal end and an IOException, closing the whole socket, which in
            // turn asks the writer to shut down.
            try {
                input.close();
                SocketClient.this.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    class writLineThread extends Thread {
        OutputStreamWriter output;

        public writLineThread() throws IOException {
            output = new OutputStreamWriter(socket.getOutputStream());
            start();
        }

        @Override
        public void run() {
            // Must come before the Handler is built, so the handler binds to this thread's Looper
            // and messages run here in order.
            Looper.prepare();
            // One-element arrays let the anonymous handler set results that run() reads after the
            // loop ends.
            final boolean[] failed = {false};
            final String[] exception = {""};
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            try {
                                LogUtil.f("sending:" + (String) msg.obj);
                                output.write((String) msg.obj);
                                output.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                                failed[0] = true;
                                exception[0] = e.getMessage();
                                // Quitting ends Looper.loop below, so run() goes on to report the
                                // failure.
                                Looper.myLooper().quit();
                            }
                            break;
                        case 2:
                            try {
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Clears the failure flag so that an ordered shutdown is not reported
                            // as an error.
                            failed[0] = false;
                            Looper.myLooper().quit();
                            break;
                        default:
                            break;
                    }
                }
            };

            boolean both;
            synchronized (SocketClient.this) {
                writable = true;
                both = readable;
            }
            if (both && listener != null) {
                listener.onConnected();
            }
            // Blocks until message 2 or a write error quits the Looper.
            Looper.loop();
            SocketClient.this.writable = false;
            if (failed[0]) {
                this.shutdown();
                if (SocketClient.this.listener != null) {
                    // Only the message text of the write error reaches the listener, wrapped in a
                    // new IOException.
                    SocketClient.this.listener.onException(new IOException(exception[0]));
                }
            }
        }

        /**
         * Asynchronous: it only posts message 2, and the stream is closed later on the writer
         * thread.
         */
        public void shutdown() {
            if (SocketClient.this.handler != null) {
                try {
                    SocketClient.this.handler.obtainMessage(2).sendToTarget();
                } catch (Exception e) {
                    writable = false;
                    e.printStackTrace();
                }
            }
        }
    }

}
