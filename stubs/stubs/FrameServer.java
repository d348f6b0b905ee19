/*
 * STAND-IN: a small working replacement for the app's outside servers, not part of the app.
 * The TCP side shared by the quote and trade stand-ins: listens on 127.0.0.1 only, reads and
 * writes JniStruct frames ('<', int32 LE payload length, int32 LE type, int32 LE source length,
 * payload, '>'), one reader and one writer thread per connection.
 */
package stubs;

import com.example.mystruct.JniStruct;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

abstract class FrameServer {

    /** 127.0.0.1, the only address the stand-ins listen on (app.xml names it). */
    static final InetAddress LOOPBACK;

    static {
        try {
            LOOPBACK = InetAddress.getByAddress("127.0.0.1", new byte[] {127, 0, 0, 1});
        } catch (java.net.UnknownHostException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Payloads larger than this close the connection (nothing the app sends comes near). */
    static final int MAX_FRAME = 16 * 1024 * 1024;

    /** One client connection. */
    static final class Link {
        final Socket socket;
        final String address;
        private final LinkedBlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
        private static final byte[] CLOSE = new byte[0];
        volatile boolean open = true;
        /** Per-connection state of the server that owns the link. */
        volatile Object session;
        /** Millis of the last request of each kind a server wants to remember (see QuoteServer). */
        volatile long lastPoll;

        Link(Socket socket) {
            this.socket = socket;
            this.address = socket.getRemoteSocketAddress().toString();
        }

        /** Queues one frame (payload packed and maybe deflated by JniStruct.PackByte). */
        void send(int type, byte[] payload) {
            if (open) {
                out.offer(JniStruct.PackByte(address, type, payload == null ? new byte[0] : payload));
            }
        }

        void sendText(int type, String text) {
            send(type, JniStruct.StringToUtf8(text));
        }

        /** Closes once the frames queued before this call are written. */
        void closeAfterFlush() {
            out.offer(CLOSE);
        }

        void close() {
            if (open) {
                open = false;
                out.offer(CLOSE);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private final String name;
    private ServerSocket server;
    private Thread acceptThread;
    final List<Link> links = new CopyOnWriteArrayList<>();
    private volatile boolean running;

    FrameServer(String name) {
        this.name = name;
    }

    /** Binds 127.0.0.1:port (0 = a free port) and starts accepting. */
    void start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(FrameServer.LOOPBACK, port));
        running = true;
        acceptThread = new Thread(this::acceptLoop, "stub-" + name + "-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    int port() {
        return server == null ? 0 : server.getLocalPort();
    }

    void stop() {
        running = false;
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        for (Link l : new ArrayList<>(links)) {
            l.close();
        }
        links.clear();
    }

    private void acceptLoop() {
        while (running) {
            Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                break;
            }
            try {
                s.setTcpNoDelay(true);
            } catch (IOException e) {
                // keep going without it
            }
            Link link = new Link(s);
            links.add(link);
            Thread w = new Thread(() -> writeLoop(link), "stub-" + name + "-write");
            w.setDaemon(true);
            w.start();
            Thread r = new Thread(() -> readLoop(link), "stub-" + name + "-read");
            r.setDaemon(true);
            r.start();
            onConnect(link);
        }
    }

    private void writeLoop(Link link) {
        try {
            OutputStream os = new BufferedOutputStream(link.socket.getOutputStream());
            while (true) {
                byte[] frame = link.out.poll(1, TimeUnit.SECONDS);
                if (frame == null) {
                    if (!link.open) {
                        break;
                    }
                    continue;
                }
                if (frame == Link.CLOSE) {
                    break;
                }
                os.write(frame);
                if (link.out.isEmpty()) {
                    os.flush();
                }
            }
            os.flush();
        } catch (IOException | InterruptedException e) {
            // the peer went away
        } finally {
            link.close();
        }
    }

    private static int readIntLE(DataInputStream in) throws IOException {
        int b0 = in.readUnsignedByte();
        int b1 = in.readUnsignedByte();
        int b2 = in.readUnsignedByte();
        int b3 = in.readUnsignedByte();
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    private void readLoop(Link link) {
        try {
            InputStream raw = link.socket.getInputStream();
            DataInputStream in = new DataInputStream(new BufferedInputStream(raw));
            while (link.open) {
                int start = in.read();
                if (start < 0) {
                    break;
                }
                if (start != '<') {
                    break;
                }
                int len = readIntLE(in);
                int type = readIntLE(in);
                int srcLen = readIntLE(in);
                if (len < 0 || len > MAX_FRAME || srcLen < 0 || srcLen > MAX_FRAME) {
                    break;
                }
                byte[] payload = new byte[len];
                in.readFully(payload);
                if (in.read() != '>') {
                    break;
                }
                byte[] data = JniStruct.uncompressByte(link.address, payload, srcLen);
                if (data == null) {
                    break;
                }
                try {
                    onFrame(link, type, data);
                } catch (RuntimeException e) {
                    System.err.println("stub " + name + ": type " + type + " failed: " + e);
                    e.printStackTrace();
                }
            }
        } catch (EOFException e) {
            // peer closed
        } catch (IOException e) {
            // peer reset
        } finally {
            link.close();
            links.remove(link);
            onClose(link);
        }
    }

    void onConnect(Link link) {
    }

    abstract void onFrame(Link link, int type, byte[] data);

    void onClose(Link link) {
    }
}
