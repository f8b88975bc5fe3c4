package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The script VM's built-in opcodes and the handler opcodes, with their stack layouts. */
public class VmTest {

    static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            r[i] = (byte) v[i];
        }
        return r;
    }

    static ScriptInterpreter run(int... code) {
        ScriptInterpreter vm = new ScriptInterpreter();
        vm.execute(b(code), 0);
        return vm;
    }

    static void assertInts(ScriptInterpreter vm, int... expected) {
        assertEquals(expected.length, vm.intSp);
        for (int i = 0; i < expected.length; i++) {
            assertEquals("int " + i, expected[i], vm.intStack[i]);
        }
    }

    static long longAt(ScriptInterpreter vm, int i) {
        return (vm.intStack[i] & 0xFFFFFFFFL) | ((long) vm.intStack[i + 1] << 32);
    }

    // 3 = push int32; a long goes on as low word, then high word.
    static int[] pushLong(long v) {
        int lo = (int) v, hi = (int) (v >>> 32);
        return new int[] {3, lo >>> 24, lo >>> 16, lo >>> 8, lo, 3, hi >>> 24, hi >>> 16, hi >>> 8, hi};
    }

    static int[] cat(int[]... parts) {
        int n = 0;
        for (int i = 0; i < parts.length; i++) n += parts[i].length;
        int[] r = new int[n];
        n = 0;
        for (int i = 0; i < parts.length; i++) {
            System.arraycopy(parts[i], 0, r, n, parts[i].length);
            n += parts[i].length;
        }
        return r;
    }

    @BeforeClass
    public static void device() throws Exception {
        // Images and canvases need MicroEmulator's device.
        PlayerTest.startPlayer();
    }

    @Test
    public void intArithmeticAndComparisons() {
        // 0 = push byte; 25 sub, 28 div, 30 rem, 27 mul, 24 add, 32 neg, 33 abs, 34 not, 35 and,
        // 37 less, 38 greater, 39 equal, 4 dup, 5 swap, 8 pop.
        ScriptInterpreter vm = run(0, 7, 0, 3, 25, 0, 7, 0, 3, 28, 0, -7, 0, 2, 30, 0, 6, 0, 7, 27,
                0, 2, 0, 3, 24, 0, 5, 32, 0, -9, 33, 0, 0, 34, 0, 6, 0, 3, 35,
                0, 2, 0, 3, 37, 0, 3, 0, 2, 37, 0, 3, 0, 2, 38, 0, 4, 0, 4, 39, 0, 4, 0, 5, 39,
                0, 1, 4, 0, 9, 5, 8, 64);
        assertInts(vm, 4, 2, -1, 42, 5, -5, 9, 1, 2, 1, 0, 1, 1, 0, 1, 9);
    }

    @Test
    public void longArithmeticAndCompare() {
        // 26 sub, 29 div, 31 rem, 36 less-than on longs.
        ScriptInterpreter vm = run(cat(pushLong(0x100000005L), pushLong(7), new int[] {26},
                pushLong(10000000000L), pushLong(3), new int[] {29},
                pushLong(10000000001L), pushLong(7), new int[] {31},
                pushLong(5), pushLong(10000000000L), new int[] {36},
                pushLong(10000000000L), pushLong(5), new int[] {36, 64}));
        assertEquals(8, vm.intSp);
        assertEquals(0xFFFFFFFEL, longAt(vm, 0));
        assertEquals(3333333333L, longAt(vm, 2));
        assertEquals(10000000001L % 7, longAt(vm, 4));
        assertEquals(1, vm.intStack[6]);
        assertEquals(0, vm.intStack[7]);
    }

    @Test
    public void jumpsCallsAndLoops() {
        ScriptInterpreter vm = run(
                0, 0,              // 0: acc = 0
                0, 3, 9, 0, 0, 9,  // 2: limit 3, counter 0 onto the call stack
                0, 1, 24,          // 8: body: acc += 1
                21, 4,             // 11: loop back to 8 (distance from the operand at 12)
                14, 0, 24,         // 13: call 24, returns to 16
                1, 17, 2,          // 16: if 0 == 0 skip the next two bytes
                0, 99,             // 19: skipped
                19, 1,             // 21: goto 24 (past the operand, +1)
                64,                // 23: halt, skipped over
                0, 10, 24,         // 24: acc += 10 (first as the call, then reached again)
                2, 17, 2,          // 27: 1 is not zero: fall through
                16,                // 30: return, or the end on an empty call stack
                64);
        assertInts(vm, 23);
        assertEquals(0, vm.callSp);
    }

    @Test
    public void memoryLoadAndStore() {
        byte[] code = b(
                3, 0x12, 0x34, 0x56, 0x78, 0, 40, 44, // 0: store int 0x12345678 at 40
                0, 40, 41,                           // 8: load int at 40
                0, 41, 42,                           // 11: load byte at 41
                0, 0x7F, 0, 44, 45,                  // 14: store byte 0x7F at 44
                40, 0, 0, 44,                        // 19: load int at the 3-byte address 44
                0, 42, 43,                           // 23: load short at 42
                64, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        ScriptInterpreter vm = new ScriptInterpreter();
        vm.execute(code, 0);
        assertInts(vm, 0x12345678, 0x34, 0x7F000000, 0x5678);
        assertEquals(0x7F, code[44]);
    }

    @Test
    public void reserveMakesRoomAtTheCursorLeftByAnEarlierScript() {
        ScriptInterpreter vm = run(0, 20, 47, 64); // 47 reserve 20: the cursor is now 20
        // In a shorter array: 51 push the cursor, reserve 4, 44 store 7 there.
        byte[] code = vm.execute(b(0, 7, 51, 0, 4, 47, 44, 64), 0);
        assertEquals(24, code.length);
        assertEquals(7, ByteCodec.readInt(code, 20));
    }

    @Test
    public void stringTestWithoutControllerAndLoadIntOverAString() {
        // 0x55 with no controller in local 0 still pushes its result, 0.
        ScriptInterpreter vm = run(0, 5, 59, 0x81, 'u', 66, 0x55, 64);
        assertInts(vm, 5, 0);
        // 0x61 stores a string under "s"; 0x62 loading "s" as an int keeps the default 7.
        vm = new ScriptInterpreter();
        vm.setLocal(new EngineTest.MemoryStore(), 6);
        vm.execute(b(59, 0x81, 's', 66, 70, 59, 0x81, 'x', 66, 0x61, 0, 7, 0x62, 64), 0);
        assertInts(vm, 7);
        assertEquals(0, vm.objSp);
    }

    @Test
    public void stringsAndLocals() {
        // 59 push the offset of the inline string, 66 read it, 65 int to string, 67 concatenate,
        // 69 with 0 upper-case, with 1 drop the last character; 74 store and 73 load a local.
        ScriptInterpreter vm = run(59, 0x82, 'a', 'b', 66, 0, 7, 65, 67, 0, 0, 69, 70, 0, 1, 69,
                0, 9, 74, 0, 9, 73, 70, 0, 1, 69, 64);
        assertEquals(3, vm.objSp);
        assertEquals("AB7", vm.objStack[0].toString());
        assertEquals("AB", vm.objStack[1]);
        assertEquals("A", vm.objStack[2]);
        assertEquals("AB", vm.getLocal(9));
    }

    @Test
    public void calendarFields() {
        try {
            long before = System.currentTimeMillis();
            // 60 push a calendar; 61 get field: -1 epoch ms, -2 zone, 1 year; 62 set field -3 = clock offset.
            ScriptInterpreter vm = run(cat(new int[] {60, 0, -1, 61, 60, 0, -2, 61, 60, 0, 1, 61},
                    pushLong(3600000L), new int[] {60, 0, -3, 62, 60, 0, -3, 61, 60, 0, -1, 61, 64}));
            long now = longAt(vm, 0);
            assertTrue(now >= before && now <= System.currentTimeMillis());
            assertEquals(Calendar.getInstance().getTimeZone().getID(), vm.objStack[0]);
            assertEquals(Calendar.getInstance().get(Calendar.YEAR), vm.intStack[2]);
            assertEquals(3600000L, longAt(vm, 3));
            long shifted = longAt(vm, 5) - 3600000L;
            assertTrue(shifted >= before && shifted <= System.currentTimeMillis());
        } finally {
            new ScriptInterpreter().adjustClock(0);
        }
    }

    @Test
    public void faultStopsOnlyThatScript() {
        ScriptInterpreter vm = new ScriptInterpreter();
        SwappingBuffer queue = new SwappingBuffer(vm);
        // at 1: 1 / 0, then local 9 = "5"; at 12: local 10 = "6".
        byte[] code = b(64, 0, 1, 0, 0, 28, 0, 5, 65, 0, 9, 74, 0, 6, 65, 0, 10, 74, 64);
        queue.queueScript(code, 1, 0, null);
        queue.queueScript(code, 12, 0, null);
        queue.runPending();
        assertNull(vm.getLocal(9));
        assertEquals("6", vm.getLocal(10));
    }

    static class Canvas extends GameCanvas {
        Canvas() {
            super(false);
        }

        Graphics graphics() {
            return getGraphics();
        }
    }

    /** A controller whose platform side records what the scripts asked for. */
    static class Fake extends CanvasController {
        StringBuffer log = new StringBuffer();

        Fake(ScriptInterpreter vm, TaskQueue q, Canvas c) {
            super(vm, q, new CanvasRenderer(c, c.graphics()), new StreamOpener(), new RmsFileSystem(), new WorkerPool(), new ImageLoader());
        }

        public void start() { log.append("start;"); }
        public void stop() { log.append("stop;"); }
        public boolean executeCommand(String cmd) { log.append("open " + cmd + ";"); return true; }
        public void setFullScreen(boolean fs) { log.append("full " + fs + ";"); }
        public int getCanvasWidth() { return 176; }
        public int getCanvasHeight() { return 208; }
        public int mapKeyCode(int keyCode) { return keyCode; }
        public void showTextBox(String text, int max, int constraints) { log.append("box " + text + " " + max + " " + constraints + ";"); }
    }

    private CanvasController saved;

    @After
    public void restore() {
        if (saved != null) {
            OpcodeHandler.setTarget(saved);
            HttpCommandHandler.instance.client = saved.client;
            MediaHandler.instance.imageDecoder = new ImageLoader();
        }
    }

    @Test
    public void opcodes50to59ReachTheController() throws Exception {
        saved = OpcodeHandler.target;
        ScriptInterpreter vm = new ScriptInterpreter();
        SwappingBuffer queue = new SwappingBuffer(vm);
        Fake f = new Fake(vm, queue, new Canvas());
        f.net.flags = 1;
        System.setProperty("vmtest.key", "v");
        byte[] code = b(0x50, 0x51, 0, 1, 0x52, 0, 0, 0x52,
                0, 100, 0, 50, 0x53,
                0, 2, 0, 60, 0x54,
                59, 0x81, 'u', 66, 0x55,
                0, 9, 0, 3, 59, 0x81, 't', 66, 0x56,
                59, 0x8A, 'v', 'm', 't', 'e', 's', 't', '.', 'k', 'e', 'y', 66, 0x58,
                0x59, 0x5A, 0x5F, 64,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 11, 74, 64); // 60: text handler: local 11 = the text
        vm.execute(code, 0);
        assertEquals("start;stop;full true;full false;open u;box t 9 3;", f.log.toString());
        assertEquals(100, f.renderer.width);
        assertEquals(50, f.renderer.height);
        assertInts(vm, 1, 1);
        assertEquals("v", vm.objStack[0]);
        assertEquals(1, vm.objSp);
        assertEquals(60, f.handlerOffsets[2]);
        assertSame(code, f.handlerCode[2]);
        // The text entered reaches the handler in slot 2 with the text on top.
        f.handleText("hello");
        queue.runPending();
        assertEquals("hello", vm.getLocal(11));
    }

    @Test
    public void storeAndPlayerHandlersTakeTheirStackLayout() throws Exception {
        ScriptInterpreter vm = new ScriptInterpreter();
        // 0x66 new table, 0x68 put (table, key, value), 0x67 get (table, key), 0x69 query string.
        vm.execute(b(0x66, 70, 59, 0x81, 'k', 66, 59, 0x81, 'v', 66, 0x68, 70, 59, 0x81, 'k', 66, 0x67,
                72, 59, 0x81, '?', 66, 0x69, 64), 0);
        assertEquals("v", vm.objStack[0]);
        assertEquals("?&k=v", vm.objStack[1]);
        // 0x64 unpacks a zlib DataBlock; 0x65 gives its width.
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(raw);
        byte[] clip = b(0, 0, 0, 0, 0, 2, 0, 2, 1, 0, 1, 1, 0, 0); // 2 frames of "end", 1 slot
        out.writeInt(7);
        out.writeInt(0);
        out.writeInt(clip.length);
        out.write(clip);
        java.util.zip.Deflater d = new java.util.zip.Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] z = new byte[100];
        byte[] packed = new byte[d.deflate(z)];
        System.arraycopy(z, 0, packed, 0, packed.length);
        vm = new ScriptInterpreter();
        vm.pushObject(packed);
        // 0x7E makes a clip of the block, 0x79 gives its frame.
        vm.execute(b(0x64, 70, 0x65, 0x7E, 0x79, 64), 0);
        assertInts(vm, 7, 0);
        // 0x7D new clip (int offset, obj bytes); 0x7C go to frame (int frame, obj clip); 0x7B
        // playing, 0x7A stop.
        vm = new ScriptInterpreter();
        vm.pushInt(0);
        vm.pushObject(clip);
        vm.execute(b(0x7D, 70, 0, 1, 0x7C, 70, 0x79, 70, 0x7B, 70, 0x7A, 0x7B, 64), 0);
        assertInts(vm, 1, 1, 0);
        assertEquals(0, vm.objSp);
        // Unknown offsets in the handler ranges leave the stacks alone.
        vm = run(0, 5, 0x6B, 0x7F, 0xDF, 0xE2, 0xEF, 0x4F, 0xFF, 64);
        assertInts(vm, 5);
    }

    @Test
    public void playerOpcodes70to78DriveTheTickerAndChildren() throws Exception {
        saved = OpcodeHandler.target;
        java.lang.reflect.Field player = PlayerHandler.class.getDeclaredField("player");
        player.setAccessible(true);
        Object live = player.get(PlayerHandler.instance);
        ScriptInterpreter vm = new ScriptInterpreter();
        SwappingBuffer queue = new SwappingBuffer(vm);
        Fake f = new Fake(vm, queue, new Canvas());
        byte[] code = b(0x72,            // 0: stop the ticker
                0, 42, 49, 0x7D, 70, 0x70, // 1: A = clip at 42 (int offset, obj bytes); set root A
                70, 0, 42, 49, 0x7D, 0, 0, 0x76, // 7: set child (obj A, obj B, int slot 0)
                70, 0, 0, 0x78,          // 15: get child (obj A, int 0) -> B
                72, 70, 0, 0, 0x77,      // 19: remove child (obj A, int 0)
                0, 0, 0x78,              // 24: get child -> null
                0x71, 0, 12, 0, 40, 0x74, // 27: main queue (obj root, int arg 12, int offset 40)
                49, 0, 13, 0, 40, 0x75,  // 33: frame queue (obj code, int arg 13, int offset 40)
                64,
                74, 64,                  // 40: local[arg] = target
                0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 6); // 42: 1 frame (stop), 1 slot
        RecordView first = new RecordView(code, 42);
        try {
            PlayerHandler.instance.start(vm, first);
            vm.execute(code, 0);
            assertEquals(0, vm.intSp);
            assertEquals(2, vm.objSp);
            RecordView child = (RecordView) vm.objStack[0];
            assertEquals(42, child.offset);
            assertNull(vm.objStack[1]);
            // Only the 0x74 call is queued: no ticks after 0x72, and nothing has run yet.
            Thread.sleep(250);
            assertEquals(1, queue.pending.count);
            assertNull(vm.getLocal(12));
            queue.runPending();
            RecordView root = (RecordView) vm.getLocal(12);
            assertNotSame(first, root);
            assertSame(root, child.parent);
            assertNull(root.childAt(0));
            assertNull(vm.getLocal(13));
            f.ctx.flushQueue();
            assertSame(code, vm.getLocal(13));
            // 0x73 posts one tick.
            vm.execute(b(0x73, 64), 0);
            assertEquals(1, queue.pending.count);
            assertTrue(queue.pending.targets[0] instanceof Runnable);
        } finally {
            PlayerHandler.instance.dispatch(vm, 0x72, 0);
            player.set(PlayerHandler.instance, live);
        }
    }

    @Test
    public void mediaOpcodesDecodeImagesAndLoadFonts() throws Exception {
        MediaHandler.instance.imageDecoder = new ImageLoader();
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        ScriptInterpreter vm = new ScriptInterpreter();
        // 0xE0: obj bytes, int offset -> obj image or null.
        vm.pushObject(png.toByteArray());
        vm.pushInt(0);
        vm.pushObject(b(1, 2, 3));
        vm.pushInt(0);
        vm.execute(b(0xE0, 72, 0xE0, 64), 0);
        assertEquals(2, vm.objSp);
        assertNull(vm.objStack[0]);
        assertTrue(vm.objStack[1] instanceof PixelBuffer);
        // 0xE1: int bytes to skip, obj font bytes -> the text font.
        ByteArrayOutputStream font = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(font);
        out.write(new byte[] {9, 9});
        out.writeInt(77);
        out.writeInt(20);
        out.writeInt(16);
        out.writeInt(4);
        out.writeInt(2);
        for (int i = 0; i < 3; i++) {
            out.writeInt(1);
            out.writeShort(32);
        }
        out.writeInt(1);
        out.writeByte(6);
        vm = new ScriptInterpreter();
        vm.pushInt(2);
        vm.pushObject(font.toByteArray());
        vm.execute(b(0xE1, 64), 0);
        assertEquals(0, vm.objSp + vm.intSp);
        assertEquals(77, TextRenderer.font.id);
    }
}
