package unnamed;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;

/**
 * Network jobs against an HTTP server on 127.0.0.1: scripts drive opcodes 0xD0-0xD9 and 0x59
 * through a ScriptInterpreter whose queue the test thread runs, as the controller's loop does.
 */
public class NetworkTest {

    static HttpServer server;
    static String base;
    static volatile int imageHits;
    static byte[] png;

    ScriptInterpreter vm;
    SwappingBuffer queue;
    ConnectionCloseListener net;
    StringBuffer log;

    // Script layout: entry, the three handlers, and a 4-byte cell for the handle.
    static final int MAIN = 1, STATUS = 150, CLOSED = 250, DATA = 300, H = 590;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                String body = new String(readAll(ex.getRequestBody()), "UTF-8");
                String reply = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Test") + " " + body;
                ex.getResponseHeaders().add("X-Reply", "yes");
                reply(ex, reply.getBytes("UTF-8"));
            }
        });
        server.createContext("/time", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                reply(ex, ("" + (System.currentTimeMillis() + 3600000L)).getBytes());
            }
        });
        server.createContext("/img", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                imageHits++;
                reply(ex, png);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        // A 3x2 PNG with one red pixel at (1,1).
        java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        bi.setRGB(1, 1, 0xFFFF0000);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(bi, "png", bo);
        png = bo.toByteArray();

        // Image.createImage needs a MicroEmulator device; no MIDlet is needed.
        EmulatorContext ctx = new EmulatorContext() {
            final DeviceDisplay display = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return null; }
            public InputMethod getDeviceInputMethod() { return null; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        DeviceFactory.setDevice(DeviceImpl.create(ctx, NetworkTest.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange ex, byte[] body) throws java.io.IOException {
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Wires an interpreter the way CanvasController does: locals 1 and 5, the handler statics. */
    @Before
    public void wire() {
        vm = new ScriptInterpreter();
        queue = new SwappingBuffer(vm);
        net = new ConnectionCloseListener();
        log = new StringBuffer();
        vm.setLocal(queue, 1);
        vm.setLocal(net, 5);
        vm.setLocal(log, 12);
        HttpCommandHandler.instance.client = new HttpClient(new StreamOpener(), net);
        MediaHandler.instance.imageDecoder = new ImageLoader();
    }

    /** Runs the queue on this thread until done holds, for at most 10 s. */
    void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            queue.awaitWork(50);
            queue.runPending();
        }
        assertTrue("timed out, log " + log, done.getAsBoolean());
    }

    /** Tiny assembler for ScriptInterpreter bytecode. */
    static final class Code {
        final byte[] b = new byte[600];
        int n;

        Code at(int pos) { n = pos; return this; }

        Code op(int... ops) { for (int o : ops) b[n++] = (byte) o; return this; }

        Code i32(int v) { return op(3, v >>> 24, v >>> 16, v >>> 8, v); }

        /** 59 pushes an inline string's offset, 66 turns it into a String object. */
        Code str(String s) {
            byte[] t = s.getBytes();
            op(59, 0x80 | t.length);
            System.arraycopy(t, 0, b, n, t.length);
            n += t.length;
            return op(66);
        }

        Code handle() { return i32(H).op(41); }

        /** Appends the top object to the StringBuffer in local 12 (73 load, 72 swap, 67 append, 71 drop). */
        Code log() { return op(0, 12, 73, 72, 67, 71); }

        /** Forward ifZero jump; land() patches it. */
        int jz() { op(17, 0); return n - 1; }

        void land(int at) { b[at] = (byte) (n - at - 1); }
    }

    /**
     * D0 opens url with data, "c" and status handlers and keeps the handle. On "o" the status
     * handler logs the 0x59 flags, sets X-Test (D6), runs body, then sends with sendOp. The data
     * handler keeps the body in local 10 and the X-Reply header (D7) in local 11, then closes
     * (D1). Every tag, and after "c" the flags, goes to the log in local 12.
     */
    static Code request(String url, Code body, int sendOp) {
        Code c = new Code();
        c.at(MAIN).str(url).i32(DATA).i32(CLOSED).i32(STATUS).op(0xD0).i32(H).op(44, 64);
        c.at(STATUS).op(8, 70).log().str("o").op(75);
        int skip = c.jz();
        c.op(0x59, 65).log().handle().str("X-Test").str("hello").op(0xD6);
        System.arraycopy(body.b, 0, c.b, c.n, body.n);
        c.n += body.n;
        c.handle().op(sendOp);
        c.land(skip);
        c.op(64);
        c.at(CLOSED).op(8).log().op(0x59, 65).log().op(64);
        c.at(DATA).op(0, 10, 74).str("X-Reply").op(0xD7).op(0, 11, 74).handle().op(0xD1, 64);
        return c;
    }

    void run(Code c) {
        queue.queueScript(c.b, MAIN, 0, null);
        runUntil(() -> log.indexOf("c") >= 0);
    }

    @Test
    public void scriptGetsWithHeaderAndReadsBodyAndResponseHeader() throws Exception {
        run(request(base + "/echo", new Code(), 0xD3));
        assertEquals("GET hello ", new String((byte[]) vm.getLocal(10), "UTF-8"));
        assertEquals("yes", vm.getLocal(11));
        // "o" with a connection open (0x59 = 1), progress, then "c" with none left (0).
        assertTrue(log.toString(), log.toString().matches("o1%+c0"));
        assertEquals(0, net.flags);
    }

    @Test
    public void scriptPostsBodyWrittenAsBytesAndString() throws Exception {
        vm.setLocal("a=1".getBytes(), 13);
        Code body = new Code().handle().op(0, 13, 73, 0xD2).handle().str("&s=text").op(0xD5);
        run(request(base + "/echo", body, 0xD4));
        assertEquals("POST hello a=1&s=text", new String((byte[]) vm.getLocal(10), "UTF-8"));
    }

    @Test(timeout = 15000)
    public void deadPortReachesScriptAsFailureThenClose() throws Exception {
        ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = s.getLocalPort();
        s.close();
        run(request("http://127.0.0.1:" + port + "/x", new Code(), 0xD3));
        assertEquals("bc0", log.toString());
        assertNull(vm.getLocal(10));
    }

    @Test
    public void notFoundIsAFailureNotData() throws Exception {
        run(request(base + "/nothing", new Code(), 0xD3));
        assertTrue(log.toString(), log.toString().matches("o1bc0"));
        assertNull(vm.getLocal(10));
    }

    /** 60 calendar, 61 field -3 (offset) and -1 (epoch ms), both as longs. */
    long[] clock() {
        Code c = new Code().at(1).op(60, 0, -3, 61, 60, 0, -1, 61, 64);
        vm.reset();
        vm.execute(c.b, 1);
        int[] s = vm.intStack;
        return new long[] {(long) s[1] << 32 | (s[0] & 0xFFFFFFFFL), (long) s[3] << 32 | (s[2] & 0xFFFFFFFFL)};
    }

    @Test
    public void clockSyncShiftsTheCalendarOffset() {
        try {
            vm.execute(new Code().at(1).str(base + "/time").op(0xD9, 64).b, 1);
            runUntil(() -> clock()[0] != 0);
            // The sync request is closed once its body is taken: no connection stays open.
            runUntil(() -> net.flags == 0);
            long[] c = clock();
            assertEquals(3600000.0, c[0], 2000);
            assertEquals(System.currentTimeMillis() + 3600000.0, c[1], 2000);
        } finally {
            vm.adjustClock(0);
        }
    }

    /** A renderer that draws nothing: these tests only place nodes. */
    static final class Blank extends Renderer {
        public boolean isVisible() { return false; }
        public void draw() {}
        public void setFillColor(int color) {}
        public void drawPixel(int x, int alpha) {}
        public void drawRun(int x, int length, int alpha) {}
        public void paintRegion(Bounds bounds) {}
        public void fillRegion(Bounds bounds) {}
        public boolean setSize(int x, int y) { return false; }
        public void setStrokeColor(int color) {}
        public void setRowY(int y) {}
        public void drawPixels(int[] pixels, int offset, int scanLength, int x, int y, int width, int height) {}
    }

    /** A leaf whose descriptor (kind 2, box 0x0) names url, as LeafBlock reads it. */
    static LeafBlock imageNode(String url) {
        byte[] u = url.getBytes();
        byte[] buf = new byte[8 + u.length];
        buf[1] = 2;
        buf[7] = (byte) u.length;
        System.arraycopy(u, 0, buf, 8, u.length);
        return new LeafBlock(buf, 0, 1);
    }

    /** Places the node through EditContext.placed, as a frame does. */
    LeafBlock place(EditContext ctx, String url) {
        final LeafBlock node = imageNode(url);
        ctx.placed(node);
        runUntil(() -> node.image != null);
        return node;
    }

    @Test
    public void imageNodeShowsFetchedPictureAndSecondNodeHitsCache() {
        EditContext ctx = new EditContext(new ClipRenderer(new Blank()), vm);
        int hits = imageHits;
        LeafBlock first = place(ctx, base + "/img?a");
        assertEquals(3, first.image.getWidth());
        assertEquals(0xFFFF0000, first.image.getPixels()[4]);
        assertEquals(hits + 1, imageHits);

        LeafBlock second = imageNode(base + "/img?a");
        ctx.placed(second);
        assertSame(first.image, second.image);
        assertEquals(hits + 1, imageHits);
    }

    @Test
    public void cacheKeepsOnlyTheFourLatestImages() {
        EditContext ctx = new EditContext(new ClipRenderer(new Blank()), vm);
        int hits = imageHits;
        for (int i = 0; i < 5; i++) {
            place(ctx, base + "/img?ring" + i);
        }
        LeafBlock newest = imageNode(base + "/img?ring1");
        ctx.placed(newest);
        assertNotNull(newest.image);
        LeafBlock evicted = imageNode(base + "/img?ring0");
        ctx.placed(evicted);
        assertNull(evicted.image);
        runUntil(() -> evicted.image != null);
        assertEquals(hits + 6, imageHits);
    }
}
