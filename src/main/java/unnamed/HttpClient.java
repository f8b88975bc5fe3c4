package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * HTTP/1.0 client framed by hand over StreamOpener's socket connections, one thread per request.
 * Each request reports to the RequestListener given to open: connected(h) "o" once connected
 * (headers and body may be set, then send or post), progress(percent) "%" while the body arrives
 * (only when the server gives Content-Length), received(h, body) with the whole body, failed(h) "b"
 * when the request fails (no connection, I/O error, bad or non-2xx response; the request is then
 * closed), and closed(h) "c" when the request is closed.
 */
public final class HttpClient {

    private final StreamOpener opener;

    private final ConnectionCloseListener net;

    /** Handle (Integer) to Request. Guards itself; compound steps lock it. */
    private final Hashtable requests = new Hashtable();

    private int nextHandle = 1;

    public HttpClient(StreamOpener opener, ConnectionCloseListener net) {
        this.opener = opener;
        this.net = net;
    }

    /** Starts the request's thread, which connects and reports "o" or "b". Returns the handle. */
    public int open(String url, RequestListener sink) {
        Request r;
        synchronized (requests) {
            r = new Request(this, nextHandle++, url, sink);
            requests.put(new Integer(r.handle), r);
        }
        new Thread(r).start();
        return r.handle;
    }

    /** Ends the request and closes its connection. Unknown or closed handles are ignored. */
    public void close(int handle) {
        Request r = (Request) requests.remove(new Integer(handle));
        if (r == null) {
            return;
        }
        StreamOpener.ConnectionHandle conn;
        synchronized (r) {
            r.closed = true;
            conn = r.connection;
            r.notify();
        }
        if (conn != null) {
            conn.close();
        }
        r.sink.closed(handle);
    }

    /** Appends bytes to the request body. */
    public void write(int handle, byte[] bytes) {
        Request r = get(handle);
        if (r != null) {
            synchronized (r) {
                r.body.write(bytes, 0, bytes.length);
            }
        }
    }

    /** Appends a string to the request body as UTF-8. */
    public void writeString(int handle, String s) {
        try {
            write(handle, s.getBytes("UTF-8"));
        } catch (IOException e) {
            // UTF-8 is always present
        }
    }

    /** Adds a request header. */
    public void setHeader(int handle, String name, String value) {
        Request r = get(handle);
        if (r != null) {
            synchronized (r) {
                r.headers.addElement(name + ": " + value);
            }
        }
    }

    /** A response header (name in any case), or null before the response or if absent. */
    public Object query(int handle, String name) {
        Request r = get(handle);
        if (r == null) {
            return null;
        }
        return r.responseHeaders.get(name.toLowerCase());
    }

    /** Sends the request as a GET, without a body. */
    public void send(int handle) {
        start(handle, "GET");
    }

    /** Sends the request as a POST with the body written so far. */
    public void post(int handle) {
        start(handle, "POST");
    }

    private void start(int handle, String method) {
        Request r = get(handle);
        if (r != null) {
            synchronized (r) {
                if (r.method == null) {
                    r.method = method;
                    r.notify();
                }
            }
        }
    }

    private Request get(int handle) {
        return (Request) requests.get(new Integer(handle));
    }

    private boolean isOpen(Request r) {
        return requests.get(new Integer(r.handle)) == r;
    }

    private static final class Request implements Runnable {

        final HttpClient owner;
        final int handle;
        final String url;
        final RequestListener sink;
        final Vector headers = new Vector();
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final Hashtable responseHeaders = new Hashtable();
        StreamOpener.ConnectionHandle connection;
        String method;
        boolean closed;

        Request(HttpClient owner, int handle, String url, RequestListener sink) {
            this.owner = owner;
            this.handle = handle;
            this.url = url;
            this.sink = sink;
        }

        public void run() {
            try {
                exchange();
            } catch (Exception e) {
                // Failures after a close are the close itself, not errors.
                if (owner.isOpen(this)) {
                    sink.failed(handle);
                    owner.close(handle);
                }
            }
        }

        private void exchange() throws IOException {
            // http://host[:port][/path]
            if (!url.startsWith("http://")) {
                throw new IOException(url);
            }
            int slash = url.indexOf('/', 7);
            String hostPort = slash < 0 ? url.substring(7) : url.substring(7, slash);
            String path = slash < 0 ? "/" : url.substring(slash);
            String endpoint = hostPort.indexOf(':') < 0 ? hostPort + ":80" : hostPort;

            StreamOpener.ConnectionHandle conn = owner.opener.open("socket://" + endpoint, owner.net);
            owner.net.connectionOpened();
            synchronized (this) {
                if (!closed) {
                    connection = conn;
                }
            }
            if (connection == null) {
                conn.close();
                return;
            }
            sink.connected(handle);

            byte[] request;
            synchronized (this) {
                while (method == null && !closed) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (closed) {
                    return;
                }
                StringBuffer head = new StringBuffer();
                head.append(method).append(' ').append(path).append(" HTTP/1.0\r\n");
                head.append("Host: ").append(hostPort).append("\r\n");
                for (int i = 0; i < headers.size(); i++) {
                    head.append(headers.elementAt(i)).append("\r\n");
                }
                byte[] payload = method.equals("POST") ? body.toByteArray() : new byte[0];
                if (method.equals("POST")) {
                    head.append("Content-Length: ").append(payload.length).append("\r\n");
                }
                head.append("\r\n");
                byte[] top = head.toString().getBytes("UTF-8");
                request = new byte[top.length + payload.length];
                System.arraycopy(top, 0, request, 0, top.length);
                System.arraycopy(payload, 0, request, top.length, payload.length);
            }

            OutputStream out = conn.openOutputStream();
            out.write(request);
            out.flush();

            InputStream in = conn.openInputStream();
            String status = readLine(in);
            // "HTTP/1.x 200 OK"
            int sp = status.indexOf(' ');
            if (!status.startsWith("HTTP/") || sp < 0 || status.length() < sp + 4 || status.charAt(sp + 1) != '2') {
                throw new IOException(status);
            }
            int length = -1;
            String line;
            while ((line = readLine(in)).length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    String name = line.substring(0, colon).trim().toLowerCase();
                    String value = line.substring(colon + 1).trim();
                    responseHeaders.put(name, value);
                    if (name.equals("content-length")) {
                        length = Integer.parseInt(value);
                    }
                }
            }

            ByteArrayOutputStream received = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((length < 0 || received.size() < length) && (n = in.read(buf)) > 0) {
                received.write(buf, 0, n);
                if (length > 0) {
                    sink.progress((int) ((long) received.size() * 100 / length));
                }
            }
            if (length >= 0 && received.size() < length) {
                throw new IOException("short body");
            }
            if (owner.isOpen(this)) {
                sink.received(handle, received.toByteArray());
            }
        }

        /** One header line without its CR LF; throws at end of stream. */
        private static String readLine(InputStream in) throws IOException {
            StringBuffer sb = new StringBuffer();
            int c;
            while ((c = in.read()) != '\n') {
                if (c < 0) {
                    throw new IOException("eof");
                }
                if (c != '\r') {
                    sb.append((char) c);
                }
            }
            return sb.toString();
        }
    }
}
