// Stand-in for the app's backend server, which can't be had here: the loopback port the app talks to.
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * Relays one public port to the JDK HttpServer behind it. The JDK server rejects any request
 * target that starts with "//" (the app posts to "//essay/v1/essay_doings"), so the relay turns
 * leading slashes into one before passing each request on; everything else goes through as is.
 */
class Front implements Closeable {

    private final ServerSocket listener;
    private final int backPort;
    private final ExecutorService pool;

    Front(int port, int backPort, ExecutorService pool) throws IOException {
        this.backPort = backPort;
        this.pool = pool;
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        pool.execute(this::accept);
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket client = listener.accept();
                pool.execute(() -> relay(client));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void relay(Socket client) {
        Socket back = null;
        try {
            back = new Socket(InetAddress.getByName("127.0.0.1"), backPort);
            final Socket b = back;
            pool.execute(() -> pipe(b, client));
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = back.getOutputStream();
            for (String head; (head = readHead(in)) != null; ) {
                int i = head.indexOf(' '), j = head.indexOf(' ', i + 1);
                if (i > 0 && j > i && head.startsWith("//", i + 1)) {
                    String target = head.substring(i + 1, j).replaceFirst("^/+", "/");
                    head = head.substring(0, i + 1) + target + head.substring(j);
                }
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                String lower = head.toLowerCase(Locale.ROOT);
                if (lower.contains("\ntransfer-encoding:")) {
                    copy(in, out, Long.MAX_VALUE); // not sent by the app; pass the rest through
                    break;
                }
                copy(in, out, contentLength(lower));
                out.flush();
            }
            back.shutdownOutput(); // pipe() closes both once the last answer is through
        } catch (IOException e) {
            closeQuietly(client);
            closeQuietly(back);
        }
    }

    /** Answers from the HttpServer back to the app; ends both sockets when the server closes. */
    private static void pipe(Socket back, Socket client) {
        try {
            copy(back.getInputStream(), client.getOutputStream(), Long.MAX_VALUE);
        } catch (IOException e) {
            // connection ended
        } finally {
            closeQuietly(client);
            closeQuietly(back);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            if (s != null) s.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** The request line and headers up to the blank line, or null at the end of the stream. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last4 = 0;
        for (int ch; (ch = in.read()) >= 0; ) {
            head.write(ch);
            last4 = (last4 << 8) | ch;
            if (last4 == 0x0d0a0d0a) return new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static long contentLength(String lowerHead) {
        int i = lowerHead.indexOf("\ncontent-length:");
        if (i < 0) return 0;
        int end = lowerHead.indexOf('\r', i);
        return Long.parseLong(lowerHead.substring(i + "\ncontent-length:".length(), end).trim());
    }

    private static void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, (int) Math.min(buf.length, n));
            if (r < 0) break;
            out.write(buf, 0, r);
            out.flush();
            n -= r;
        }
    }

    @Override
    public void close() throws IOException {
        listener.close();
    }
}
