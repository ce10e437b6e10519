/*
 * Stand-in for the app's push socket server (the host YmtPushService connects to), which can't be
 * had here. A java.net.ServerSocket on a loopback port speaks what YmtPushClientManger and
 * SocketClient speak: the client writes its heartbeat, a JSON object ({"customer_id": ...,
 * "app_uid": ...}) with no newline after it; the stand-in answers each heartbeat with an "ok" line
 * and, once a session has sent one, writes each message queued on it (a JpushMessage JSON object)
 * as one line. byeClient ends a session with that line; drop closes it without a word. The app
 * reaches it through YmtPushService's ACTION_BIND_HOST extras (host(), port()).
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PushStandInServer implements Closeable {
    private final ServerSocket server;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final List<JSONObject> heartbeats = new CopyOnWriteArrayList<>();
    private final List<String> queued = new CopyOnWriteArrayList<>();
    private final AtomicInteger connections = new AtomicInteger();
    private volatile boolean answering = true;

    public PushStandInServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "push-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public String host() {
        return server.getInetAddress().getHostAddress();
    }

    public int port() {
        return server.getLocalPort();
    }

    /**
     * The heartbeats received, in order.
     */
    public List<JSONObject> heartbeats() {
        return new ArrayList<>(heartbeats);
    }

    /**
     * The connections accepted so far.
     */
    public int connections() {
        return connections.get();
    }

    /**
     * The sessions still open.
     */
    public int openSessions() {
        return sessions.size();
    }

    /**
     * Whether heartbeats are answered with "ok" (true at first).
     */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /**
     * Queues a message; it is written once, to a session that has sent a heartbeat, now or as
     * soon as one has.
     */
    public void queueMessage(JSONObject message) {
        queued.add(message.toString());
        for (Session session : sessions) {
            session.flush();
        }
    }

    /**
     * Ends every session with a byeClient line.
     */
    public void byeClient() {
        for (Session session : sessions) {
            session.writeLine("byeClient");
            session.close();
        }
    }

    /**
     * Closes every session without a word.
     */
    public void drop() {
        for (Session session : sessions) {
            session.close();
        }
    }

    @Override
    public void close() {
        drop();
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Session session = new Session(server.accept());
                connections.incrementAndGet();
                sessions.add(session);
                Thread reader = new Thread(session::read, "push-stand-in-session");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private class Session {
        private final Socket socket;
        private final Writer out;
        private boolean registered;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        /**
         * Reads the JSON objects the client writes back to back: an object ends where its braces
         * close (braces inside strings don't count).
         */
        void read() {
            try (Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
                StringBuilder object = new StringBuilder();
                int depth = 0;
                boolean inString = false;
                boolean escaped = false;
                int c;
                while ((c = in.read()) != -1) {
                    if (depth == 0 && c != '{') {
                        continue;
                    }
                    object.append((char) c);
                    if (inString) {
                        if (escaped) {
                            escaped = false;
                        } else if (c == '\\') {
                            escaped = true;
                        } else if (c == '"') {
                            inString = false;
                        }
                    } else if (c == '"') {
                        inString = true;
                    } else if (c == '{') {
                        depth++;
                    } else if (c == '}' && --depth == 0) {
                        heartbeat(object.toString());
                        object.setLength(0);
                    }
                }
            } catch (IOException ignored) {
            }
            close();
        }

        private void heartbeat(String text) {
            try {
                heartbeats.add(new JSONObject(text));
            } catch (JSONException e) {
                return;
            }
            if (answering) {
                writeLine("ok");
                synchronized (this) {
                    registered = true;
                }
                flush();
            }
        }

        /**
         * Writes the queued messages, each once, if this session has sent a heartbeat.
         */
        synchronized void flush() {
            if (registered) {
                for (String message : queued) {
                    if (queued.remove(message)) {
                        writeLine(message);
                    }
                }
            }
        }

        synchronized void writeLine(String line) {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
