/*
 * Tests the drawing stack without a running MIDlet. A J2SE MicroEmulator device is installed once
 * for the class, and each test gets a fresh TestCanvas wrapped by a CanvasRenderer and a 176x176
 * ClipRenderer. Tests build shape, path, text, clip-record and font data into one Buf byte array,
 * then run it through Interpreter directly or through EditContext frames over RecordView trees.
 * They read pixels straight from the renderer's raster and compare node bounds, which are in 1/256
 * pixel units, so 2560 is 10 px. Flush rectangles are recorded rather than painted, so repaint
 * areas can be checked.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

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
import org.microemu.device.j2se.J2SEInputMethod;

/** Draws crafted shapes, text, images and timelines into a CanvasRenderer raster (176x176, white). */
public class RenderTest {
    /**
     * W is both the surface's width and height and the raster stride used by px.
     */
    static final int W = 176, WHITE = 0xffffffff, RED = 0xffff0000, BLUE = 0xff0000ff;

    /** GameCanvas that records flushed rectangles. */
    static final class TestCanvas extends GameCanvas {
        /**
         * Each entry is {x, y, w, h}; the no-argument flush records the whole W x W screen.
         */
        final Vector flushes = new Vector();
        TestCanvas() { super(false); }
        Graphics graphics() { return getGraphics(); }
        public void flushGraphics(int x, int y, int w, int h) { flushes.addElement(new int[] {x, y, w, h}); }
        public void flushGraphics() { flushes.addElement(new int[] {0, 0, W, W}); }
    }

    /** Byte array builder; offset 0 is left unused because 0 means "none" in the formats. */
    static final class Buf {
        /**
         * Fixed 8192 bytes with no growth, so all of a test's data must fit.
         */
        byte[] b = new byte[8192];
        int n = 1;
        Buf u8(int v) { b[n++] = (byte) v; return this; }
        /**
         * Big-endian and truncated to the field width, so u16(0x1234) writes 0x12 then 0x34; u24
         * and s32 build on it the same way.
         */
        Buf u16(int v) { return u8(v >> 8).u8(v); }
        Buf u24(int v) { return u8(v >> 16).u16(v); }
        Buf s32(int v) { return u16(v >> 16).u16(v); }
        /**
         * A u16 length then one byte per char, so only chars below 256 keep their value.
         */
        Buf str(String s) { u16(s.length()); for (int i = 0; i < s.length(); i++) u8(s.charAt(i)); return this; }
    }

    TestCanvas canvas;
    CanvasRenderer surface;
    ClipRenderer clip;
    Buf buf;

    @BeforeClass
    public static void device() throws IOException {
        // Supplies just enough for GameCanvas and Image to be created: J2SE display, fonts and
        // input, a no-UI display component, resources from the test class path, and platform
        // requests refused.
        EmulatorContext ctx = new EmulatorContext() {
            DeviceDisplay display = new J2SEDeviceDisplay(this);
            FontManager fonts = new J2SEFontManager();
            InputMethod input = new J2SEInputMethod();
            DisplayComponent component = new org.microemu.app.ui.noui.NoUiDisplayComponent();
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public java.io.InputStream getResourceAsStream(String name) { return RenderTest.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        // DeviceFactory holds the device globally, so every test shares it.
        DeviceFactory.setDevice(DeviceImpl.create(ctx, RenderTest.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }

    @Before
    public void surface() {
        canvas = new TestCanvas();
        surface = new CanvasRenderer(canvas, canvas.graphics());
        clip = new ClipRenderer(surface);
        clip.setSize(W, W);
        buf = new Buf();
    }

    /**
     * Indexes with stride W, so it is only valid while the surface is 176 wide; the viewport test
     * indexes by hand after resizing.
     */
    int px(int x, int y) { return surface.raster.pixels[y * W + x]; }

    /** A path of segments {type, x, y, ...} in pixels (20 twips each), 16-bit values. */
    int path(int[][] segs) {
        // Each segment is a byte of 15 << 3 OR the type, then its values in twips, so {1, 50, 10}
        // writes 0x79, 1000 and 200. Negative values keep only their low 16 bits, and a byte 6
        // ends the path.
        int at = buf.n;
        for (int i = 0; i < segs.length; i++) {
            buf.u8(15 << 3 | segs[i][0]);
            for (int k = 1; k < segs[i].length; k++) buf.u16(segs[i][k] * 20);
        }
        buf.u8(6);
        return at;
    }

    int rect(int x0, int y0, int x1, int y1) {
        // Moves to the top-left corner and draws lines to the other three; the closing edge is
        // left to the fill.
        return path(new int[][] {{0, x0, y0}, {1, x1, y0}, {1, x1, y1}, {1, x0, y1}});
    }

    /** Shape code: optional opcode-2 matrix (8.8 values) then one opcode-0 fill. */
    int shape(int argb, int pathAt, int[] matrix) {
        // Writes the fill record, then the optional matrix, and returns the offset of the code
        // that refers to them. That code is opcode 1 with 24-bit fill and path offsets, or opcode
        // 2 with the matrix offset in front.
        int fill = buf.n;
        buf.u8(0).s32(argb);
        int mat = buf.n;
        if (matrix != null) {
            buf.u8(2).u16(0xaaa);
            for (int i = 0; i < 6; i++) buf.u16(matrix[i]);
        }
        int code = buf.n;
        buf.u8(matrix != null ? 2 : 1);
        if (matrix != null) buf.u24(mat);
        buf.u24(fill).u24(pathAt);
        return code;
    }

    Bounds draw(int code) {
        // Runs the code from the shared Buf array through the clip renderer. The returned Bounds
        // cover what was painted and are empty when nothing lands on screen.
        Interpreter in = new Interpreter();
        in.code = buf.b;
        Bounds bounds = new Bounds();
        in.execute(clip, bounds, code);
        return bounds;
    }

    /** A clip record: slots, typed refs {type, value}, frame command streams. */
    int record(int slots, int[] refs, byte[][] frames) {
        // Header: a zero byte, a zero u16, the frame count as u24 and again as u16, the slot count
        // and the ref count. Then come refs as a type byte plus s32, one length byte per frame and
        // all frame bytes back to back. The one-byte length limits a frame to 255 bytes.
        int at = buf.n;
        buf.u8(0).u16(0).u24(frames.length).u16(frames.length).u8(slots).u8(refs.length / 2);
        for (int i = 0; i < refs.length; i += 2) buf.u8(refs[i]).s32(refs[i + 1]);
        for (int i = 0; i < frames.length; i++) buf.u8(frames[i].length);
        for (int i = 0; i < frames.length; i++) for (int k = 0; k < frames[i].length; k++) buf.u8(frames[i][k]);
        return at;
    }

    static byte[] bytes(int[] v) {
        // Keeps each value's low byte, so streams can mix values such as 0xb7 with offsets split
        // into high and low bytes.
        byte[] out = new byte[v.length];
        for (int i = 0; i < v.length; i++) out[i] = (byte) v[i];
        return out;
    }

    /** One frame as the frame driver runs it: update, collect, clear, draw, present. */
    static void frame(EditContext ctx, RecordView root) {
        ctx.update(root);
        ctx.collect(root);
        ctx.begin();
        ctx.draw(root);
        ctx.present();
    }

    static void assertNear(int expected, int actual) {
        // Checks each 8-bit channel within 3 either way to absorb rounding in blends, so expected
        // 0xff7f7fff accepts a red channel from 0x7c to 0x82.
        for (int s = 0; s < 32; s += 8) {
            int d = (expected >>> s & 255) - (actual >>> s & 255);
            assertTrue(Integer.toHexString(actual) + " != " + Integer.toHexString(expected), d >= -3 && d <= 3);
        }
    }

    @Test
    public void filledShapeWithAlphaIsAntiAliasedAndBounded() {
        // The rect covers pixels 10 to 49, so x 50 and y 9 stay white. Its bounds run from 10 px
        // (2560) to 51 px right (13056) and 50 px bottom (12800).
        Bounds b = draw(shape(RED, rect(10, 10, 50, 50), null));
        assertEquals(RED, px(10, 10));
        assertEquals(RED, px(49, 49));
        assertEquals(WHITE, px(50, 30));
        assertEquals(WHITE, px(30, 9));
        assertEquals("[ 2560, 2560, 13056, 12800 ]", b.toString());
        // half-covered edge pixel blends half the colour
        draw(shape(BLUE, path(new int[][] {{0, 100, 10}, {1, 120, 10}, {1, 120, 30}, {1, 100, 30}})
                , new int[] {128, 0, 256, 256, 0, 0}));
        // The matrix shifts the square by 128/256, half a pixel, so pixel 100 is half blue over
        // white, about 0x7f in red and green, while pixel 101 is fully covered.
        assertNear(0xff7f7fff, px(100, 20));
        assertEquals(BLUE, px(101, 20));
        // 50% alpha over white
        draw(shape(0x80ff0000, rect(60, 60, 70, 70), null));
        // An alpha of 0x80 leaves about 127/255 of the white, so green and blue fall to about
        // 0x7f.
        assertNear(0xffff7f7f, px(65, 65));
    }

    @Test
    public void shapesAreClippedAtTheScreenEdges() {
        // The rect reaches 400 px but is cut at the edge: pixel 175 is red and the bounds end by
        // 177 px right and 176 px bottom.
        Bounds b = draw(shape(RED, rect(150, 150, 400, 400), null));
        assertEquals(RED, px(175, 175));
        assertEquals(WHITE, px(149, 175));
        assertTrue(b.right <= (W + 1) << 8 && b.bottom <= W << 8);
        // a diamond enclosing the screen fills all of it; a shape off screen draws nothing
        draw(shape(BLUE, path(new int[][] {{0, 88, -400}, {1, 600, 88}, {1, 88, 600}, {1, -400, 88}}), null));
        assertEquals(BLUE, px(0, 0));
        assertEquals(BLUE, px(175, 0));
        assertEquals(BLUE, px(0, 175));
        assertTrue(draw(shape(RED, rect(-90, 20, -10, 40), null)).isEmpty());
    }

    @Test
    public void curvesReachTheirEndPoints() {
        // a flat cubic and a flat quad top edge from x=10 to x=90; the corner pixel must be full
        draw(shape(RED, path(new int[][] {{0, 10, 10}, {3, 30, 10, 60, 10, 90, 10}, {1, 90, 20}, {1, 10, 20}}), null));
        draw(shape(RED, path(new int[][] {{0, 10, 40}, {2, 50, 40, 90, 40}, {1, 90, 50}, {1, 10, 50}}), null));
        // Pixel 89 is the last column before x 90; it is full red only if the flattened curves
        // reach their end points.
        assertEquals(RED, px(89, 10));
        assertEquals(RED, px(89, 40));
        // a real bulge: quad from (10,100) via (50,60) to (90,100), closed by its chord
        draw(shape(RED, path(new int[][] {{0, 10, 100}, {2, 50, 60, 90, 100}}), null));
        // The quad's apex is (100 + 2 * 60 + 100) / 4 = 80, so on the x 50 column row 82 lies
        // inside the chord-closed shape and row 78 outside.
        assertEquals(RED, px(50, 82));
        assertEquals(WHITE, px(50, 78));
    }

    @Test
    public void frameCommandSevenAndMatrixOpcodeTransformNodes() {
        int code = shape(RED, rect(20, 10, 30, 20), null);
        // root: place the square at slots 0 and 1 and a moved copy at 2;
        // slot 0 short translation (100, 100) then long rotation by 270 degrees,
        // slot 1 short scale (2, 3), slot 2 is moved by an in-shape opcode 2 instead
        int moved = shape(RED, rect(20, 10, 30, 20), new int[] {50 << 8, 120 << 8, 256, 256, 0, 0});
        byte[] f0 = bytes(new int[] {1, 0, 0, code >> 8, code, 1, 1, 0, code >> 8, code, 1, 2, 0, moved >> 8, moved,
                0x17, 0, 100, 0, 100, 0,
                0xb7, 0, 1, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0x27, 1, 2, 0, 3, 0,
                6});
        RecordView root = new RecordView(buf.b, record(3, new int[0], new byte[][] {f0}));
        // invalidate marks the whole screen, so the first frame paints every node.
        EditContext ctx = new EditContext(clip, new ScriptInterpreter());
        ctx.invalidate();
        frame(ctx, root);
        // The 10 px square at (20, 10), rotated by 270 degrees and moved by (100, 100), lands at x
        // 110 to 120 and y 70 to 80 (28160 / 256 = 110), which holds px(115, 75).
        assertEquals("[ 28160, 17920, 30976, 20480 ]", root.childAt(0).toString());
        // Scaling by 2 and 3 maps x 20..30 to 40..60 and y 10..20 to 30..60.
        assertEquals("[ 10240, 7680, 15616, 15360 ]", root.childAt(1).toString());
        // The in-shape matrix's first two values translate, so adding (50, 120) gives x 70..80 and
        // y 130..140.
        assertEquals("[ 17920, 33280, 20736, 35840 ]", root.childAt(2).toString());
        assertEquals(RED, px(115, 75));
    }

    @Test
    public void viewportScaleOpcodeScalesTheRoot() {
        ScriptInterpreter vm = new ScriptInterpreter();
        EditContext ctx = new EditContext(clip, vm);
        // Locals 2 and 3 hand opcode 0x53 the clip renderer and edit context it works on; the
        // pushed 352 and 416 become the new surface size.
        vm.setLocal(clip, 2);
        vm.setLocal(ctx, 3);
        vm.pushInt(352);
        vm.pushInt(416);
        new OpcodeHandler().dispatch(vm, 0x53, 0);
        assertEquals(352, surface.width);
        // the whole new surface is marked for the next frame
        assertEquals(0, ctx.history.left);
        assertEquals(0, ctx.history.top);
        assertEquals(352 << 8, ctx.history.right);
        assertEquals(416 << 8, ctx.history.bottom);
        // Index 415 * 352 + 351 is the last pixel of the 352x416 raster, which is white.
        assertEquals(WHITE, surface.raster.pixels[415 * 352 + 351]);
        // The same rect from 10 to 20 px now reports 20..41 by 20..40 px.
        assertEquals("[ 5120, 5120, 10496, 10240 ]", draw(shape(RED, rect(10, 10, 20, 20), null)).toString());
    }

    @Test
    public void viewportChangeLeavesNoTrailWhenANodeMovesLater() {
        int red = shape(RED, rect(10, 10, 30, 30), null);
        // frame 0 places the square, frame 1 keeps it, frame 2 moves it 30 px right
        byte[][] frames = {{1, 0, 0, (byte) (red >> 8), (byte) red, 0}, {0}, {0x17, 0, 30, 0, 0, 0, 6}};
        RecordView root = new RecordView(buf.b, record(1, new int[0], frames));
        ScriptInterpreter vm = new ScriptInterpreter();
        EditContext ctx = new EditContext(clip, vm);
        vm.setLocal(clip, 2);
        vm.setLocal(ctx, 3);
        ctx.invalidate();
        frame(ctx, root);
        vm.pushInt(176);
        vm.pushInt(104);
        // The resize to 176x104 falls between the first and second frames.
        new OpcodeHandler().dispatch(vm, 0x53, 0);
        frame(ctx, root);
        // Red at y 7, above the square's top at 10, shows the second frame drew under the new
        // scale. The third frame's 30 px move leaves no red at the old spot.
        assertEquals(RED, px(15, 7));
        frame(ctx, root);
        assertEquals(RED, px(45, 7));
        assertEquals(WHITE, px(15, 7));
    }

    /** Font: em 20, ascent 16, descent 4, leading 2; ' ' advances 8, 'A' 12; 'A' is a 10x10 square on the baseline. */
    byte[] font() throws IOException {
        // DataOutputStream writes big-endian: the id 7 and four metrics, then two-entry tables of
        // character codes, 8.8 advances and two zero shorts, and last the glyph bytes with their
        // length.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(7); out.writeInt(20); out.writeInt(16); out.writeInt(4); out.writeInt(2);
        out.writeInt(2); out.writeShort(' '); out.writeShort('A');
        out.writeInt(2); out.writeShort(8 << 8); out.writeShort(12 << 8);
        out.writeInt(2); out.writeShort(0); out.writeShort(0);
        byte[] glyph = {(byte) 0x78, 0, 0, 0, 0, (byte) 0x79, 0, (byte) 200, 0, 0, (byte) 0x79, 0, (byte) 200, (byte) 0xff, 0x38,
                (byte) 0x79, 0, 0, (byte) 0xff, 0x38, 6};
        out.writeInt(glyph.length); out.write(glyph);
        return bytes.toByteArray();
    }

    int text(int align, int lines, String s) {
        // Writes opcode 4 with a zero u16, colour, size 40, alignment, line limit and a 64 px wrap
        // width in 8.8, then the string and a matrix placing it at (88, 30). Code 2 ties matrix,
        // record and string together.
        int ins = buf.n;
        buf.u8(4).u16(0).s32(RED).u16(40).u8(align).u8(lines).u24(64 << 8);
        int str = buf.n;
        buf.str(s);
        int mat = buf.n;
        buf.u8(2).u16(0xaa).u16(88 << 8).u16(30 << 8).u16(256).u16(256);
        int code = buf.n;
        buf.u8(2).u24(mat).u24(ins).u24(str);
        return code;
    }

    @Test
    public void textInALoadedFontIsAlignedWrappedAndLimited() throws IOException {
        ScriptInterpreter vm = new ScriptInterpreter();
        vm.pushInt(0);
        vm.pushObject(font());
        // Opcode 0xe1 takes the pushed font bytes; the id check shows font 7 became TextRenderer's
        // font.
        new MediaHandler().dispatch(vm, 0xe1, 0);
        assertEquals(7, TextRenderer.font.id);
        // left aligned at x=88, baseline 30, size 40 (scale 2): "AA " wraps at 64 px, "AA" goes 44 px lower
        Bounds b = draw(text(0, 2, "AA AA"));
        // At size 40 over em 20 each 'A' is 20 px square on baseline 30, and the advance 12
        // becomes 24. So the 'A's span x 88..108 and 112..132 and the space covers 136..152. The
        // next line's baseline is 30 + (16 + 4 + 2) * 2 = 74, matching the bounds.
        assertEquals(RED, px(89, 11));
        assertEquals(RED, px(113, 29));
        assertEquals(WHITE, px(140, 20));
        assertEquals(RED, px(89, 55));
        assertEquals(RED, px(113, 73));
        assertEquals(74 << 8, b.bottom);
        // a line limit of 1 drops the second line; centring shifts by half the text width (56 px)
        surface.fillRegion(null);
        b = draw(text(1, 1, "AA AA"));
        // 112 px is the unwrapped width of "AA AA" (24 + 24 + 16 + 24 + 24), so centring starts it
        // at 88 - 56 = 32.
        assertEquals(RED, px(33, 20));
        assertEquals(WHITE, px(31, 20));
        assertEquals(WHITE, px(33, 64));
        assertEquals(30 << 8, b.bottom);
        // the same text as a LeafBlock leaf (kind 1 descriptor)
        int ref = buf.n;
        // Kind byte 1 followed by the same text layout that text() writes, in blue with the string
        // "A".
        buf.u8(1).u8(4).u16(0).s32(BLUE).u16(40).u8(0).u8(1).u24(64 << 8).str("A");
        LeafBlock key = new LeafBlock(buf.b, 0, ref);
        assertEquals("A", key.label);
        // matrix[1] holds a 16.16 y offset of 150 px, so the 'A' covers x 0..20 and y 130..150, as
        // px(5, 140) and the bounds show.
        key.matrix[1] = 150 << 16;
        EditContext ctx = new EditContext(clip, vm);
        key.markChanged();
        ctx.draw(key);
        assertEquals(BLUE, px(5, 140));
        assertEquals("[ 0, 33280, 5376, 38400 ]", key.toString());
    }

    @Test
    public void alignedTextKeepsItsShiftOnWrappedLines() throws IOException {
        ScriptInterpreter vm = new ScriptInterpreter();
        vm.pushInt(0);
        vm.pushObject(font());
        new MediaHandler().dispatch(vm, 0xe1, 0);
        // centred: the second line starts 56 px left of x=88 like the first
        draw(text(1, 2, "AA AA"));
        // The wrapped line starts at 32 too, so x 89 on that row stays white.
        assertEquals(RED, px(33, 64));
        assertEquals(WHITE, px(89, 64));
        // right aligned: shifted by the full 112 px, so its second 'A' starts at x=0
        surface.fillRegion(null);
        draw(text(3, 2, "AA AA"));
        assertEquals(RED, px(5, 64));
        assertEquals(WHITE, px(89, 64));
    }

    @Test
    public void imageIsFittedAndCentredInItsBox() {
        // left half red, right half blue, 4x2, in a 20x20 box under scale 2 at (10, 20)
        IntPixelBuffer image = new IntPixelBuffer(new int[] {RED, RED, BLUE, BLUE, RED, RED, BLUE, BLUE}, 4, 2);
        int ref = buf.n;
        // Kind 2 descriptor: a 20x20 box, then the image's location string.
        buf.u8(2).u16(20).u16(20).str("http://127.0.0.1/a.png");
        ScriptInterpreter vm = new ScriptInterpreter();
        EditContext ctx = new EditContext(clip, vm);
        LeafBlock key = (LeafBlock) ctx.createNode(buf.b, 0, ref);
        assertEquals("http://127.0.0.1/a.png", key.url);
        // 16.16 values: translate to (10, 20) and scale by 2, so the box covers 40x40 px from (10,
        // 20).
        key.matrix[0] = 10 << 16;
        key.matrix[1] = 20 << 16;
        key.matrix[2] = key.matrix[3] = 2 << 16;
        new HttpCommandHandler();
        new MediaHandler();
        // Stored under the node's URL; assertSame below shows setChild gave the node this very
        // image.
        ResourceCache.storeEntry(ResourceCache.instance, key.url, image);
        RecordView root = new RecordView(buf.b, record(1, new int[0], new byte[][] {{6}}));
        root.setChild(ctx, key, 0);
        assertSame(image, key.image);
        frame(ctx, root);
        // The 2:1 image fits the 40x40 box as 40x20, centred at y 30..50. Red fills x 10..29 and
        // blue 30..49, while rows 29 and 50 stay white.
        assertEquals(WHITE, px(30, 29));
        assertEquals(RED, px(10, 30));
        assertEquals(RED, px(15, 40));
        assertEquals(BLUE, px(45, 40));
        assertEquals(BLUE, px(49, 49));
        assertEquals(WHITE, px(30, 50));
        assertEquals(WHITE, px(9, 40));
        assertEquals("[ 2560, 7712, 12928, 12896 ]", key.toString());
        // a picture delivered later (as ImageLoadCallback does) is drawn on the next frame
        key.setImage(new IntPixelBuffer(new int[] {BLUE}, 1, 1));
        frame(ctx, root);
        assertEquals(BLUE, px(15, 40));
        // an image crossing the left and top edges keeps its pixels in place
        int[] cols = {0xff000001, 0xff000002, 0xff000003, 0xff000004, 0xff000005, 0xff000006, 0xff000007, 0xff000008};
        // Translates by (-2, -1) at unit scale, so image pixel (2, 1), 0xff000007, lands at (0, 0)
        // and (3, 1) at (1, 0); the distinct colours show which pixel went where.
        clip.pathState.push(-2 << 16, -1 << 16, 65536, 65536, 0, 0);
        ScaledImageRenderer.drawScaled(clip, null, new IntPixelBuffer(cols, 4, 2), 4, 2);
        assertEquals(0xff000007, px(0, 0));
        assertEquals(0xff000008, px(1, 0));
        assertEquals(WHITE, px(2, 0));
        assertEquals(WHITE, px(0, 1));
    }

    @Test
    public void timelinePlacesTransformsRemovesStopsLoopsAndRunsClipScripts() {
        int code = shape(RED, rect(10, 10, 20, 20), null);
        int other = shape(BLUE, rect(100, 100, 110, 110), null);
        // Refs of types 0, 1 and 2 with values 101, 102 and 103; the assertions below find these
        // values queued as script offsets.
        int child = record(1, new int[] {0, 101, 1, 102, 2, 103}, new byte[][] {
                {1, 0, 0, (byte) (other >> 8), (byte) other, 6}});
        byte[][] frames = {
                {1, 0, 0, (byte) (code >> 8), (byte) code, 0},
                {0x17, 0, 20, 0, 0, 0, 0x31, 1, 0, (byte) (child >> 8), (byte) child, 0},
                {2, 0, 2, 1, 5, 0, 0, 0, 104, 0, 0, 0, 9, 0}};
        RecordView root = new RecordView(buf.b, record(2, new int[0], frames));
        EditContext ctx = new EditContext(clip, new ScriptInterpreter());
        ctx.invalidate();
        frame(ctx, root);
        // cursor is the next frame to run, so it is 1 after frame 0 and 2 after frame 1.
        assertEquals(1, root.cursor);
        assertEquals(RED, px(15, 15));
        frame(ctx, root);
        assertEquals(2, root.cursor);
        assertEquals(WHITE, px(15, 15));
        // The red square moved 20 px, from 15 to 35, and the nested clip's own frame drew the blue
        // square at 100..110.
        assertEquals(RED, px(35, 15));
        assertEquals(BLUE, px(105, 105));
        RecordView nested = (RecordView) root.childAt(1);
        assertTrue(nested.childAt(0) instanceof LeafBlock);
        assertFalse(nested.needsUpdate);
        // nested clip: creation script, then placement script
        assertEquals(2, ctx.queue.count);
        assertEquals(101, ctx.queue.offsets[0]);
        assertEquals(102, ctx.queue.offsets[1]);
        assertSame(nested, ctx.queue.targets[1]);
        frame(ctx, root);
        // After the last frame the cursor wraps to 0, and both slots are emptied so both squares
        // are erased.
        assertEquals(0, root.cursor);
        assertNull(root.childAt(0));
        assertNull(root.childAt(1));
        assertEquals(WHITE, px(35, 15));
        assertEquals(WHITE, px(105, 105));
        // removal script, then the frame script with its argument
        assertEquals(4, ctx.queue.count);
        assertEquals(103, ctx.queue.offsets[2]);
        assertEquals(104, ctx.queue.offsets[3]);
        // 9 is the argument queued with the frame script at offset 104.
        assertEquals(9, ctx.queue.args[3]);
        frame(ctx, root);
        // The fourth frame runs frame 0 again and redraws the square.
        assertEquals(1, root.cursor);
        assertEquals(RED, px(15, 15));
    }

    @Test
    public void movingOneNodeRepaintsOnlyItsOldAndNewArea() {
        int a = shape(RED, rect(10, 10, 30, 30), null);
        int b = shape(BLUE, rect(10, 100, 30, 120), null);
        int c = shape(BLUE, rect(100, 15, 120, 25), null);
        byte[][] frames = {
                {1, 0, 0, (byte) (a >> 8), (byte) a, 1, 1, 0, (byte) (b >> 8), (byte) b, 1, 2, 0, (byte) (c >> 8), (byte) c, 0},
                {0x17, 0, 40, 0, 0, 0, 1, 1, 0, (byte) (b >> 8), (byte) b, 6}};
        RecordView root = new RecordView(buf.b, record(3, new int[0], frames));
        EditContext ctx = new EditContext(clip, new ScriptInterpreter());
        ctx.invalidate();
        frame(ctx, root);
        // The first frame after invalidate flushes the whole screen.
        assertArrayEquals(new int[] {0, 0, W, W}, (int[]) canvas.flushes.lastElement());
        // Marker in row 110, which the next frame must not repaint, or it would turn white.
        surface.raster.pixels[110 * W + 150] = 0xff123456;
        // frame 1 moves the red square and places an equal blue one again, which is kept
        frame(ctx, root);
        // The red square's old area (x 10..30) and new area (x 50..70) share rows 10 to 29, and
        // only those rows are flushed, across the full width. The re-placed blue square at row 100
        // adds nothing.
        assertArrayEquals(new int[] {0, 10, W, 20}, (int[]) canvas.flushes.lastElement());
        assertEquals(WHITE, px(20, 20));
        assertEquals(RED, px(60, 20));
        assertEquals(BLUE, px(20, 110));
        // the unchanged square in the cleared rows is redrawn
        assertEquals(BLUE, px(110, 20));
        // The marker survives, so row 110, where the kept blue square sits, was not repainted.
        assertEquals(0xff123456, px(150, 110));
        // nothing changes: nothing is repainted
        int flushes = canvas.flushes.size();
        frame(ctx, root);
        assertEquals(flushes, canvas.flushes.size());
    }
}
