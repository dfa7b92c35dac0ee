/*
 * Checks GameCanvas and CleoApp against resource files filled with a known pattern, written to the
 * test classpath before MicroEmulator starts the app headless. Byte o of /til, /spr, /bar and /tit
 * holds o*7 mod 256, so title and hud give the expected colour at a source pixel of an 80- or
 * 103-pixel-wide sheet. The frame helper turns painted pixels back into palette indexes. Most
 * tests build their own canvas with canvas(), while the first drives the shared app through its
 * game thread.
 */
import java.io.FileOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameCanvasTest {
    private static CleoApp app;

    // Writes patterned resources over the blank ones and starts CleoApp in MicroEmulator's headless device
    @BeforeClass
    public static void start() throws Exception {
        byte[] data = new byte[32768];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        write("/til", data, 32768);
        write("/spr", data, 32768);
        write("/bar", data, 1648);
        write("/tit", data, 14400);
        // Sprite entry e: 2x2 pixels at offset e * 3
        for (int i = 0; i < 618; i++) {
            // Each 6-byte entry holds the offset's low byte, then its high byte, then width and
            // height 2, then two zeros; entry 100 gives 44, 1, 2, 2, 0, 0.
            data[i] = (byte) (i % 6 == 0 ? i / 6 * 3 : i % 6 == 1 ? i / 6 * 3 >> 8 : i % 6 < 4 ? 2 : 0);
        }
        write("/dim", data, 618);
        // Palette colour i is i, so a painted 444 value names its colour index
        for (int i = 0; i < 512; i++) {
            data[i] = (byte) ((i & 1) == 0 ? 0 : i >> 1);
        }
        write("/pal", data, 512);
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "CleoApp"});
        app = (CleoApp) MIDletBridge.getCurrentMIDlet();
    }

    private static void write(String name, byte[] data, int size) throws Exception {
        FileOutputStream out = new FileOutputStream("target/test-classes" + name);
        out.write(data, 0, size);
        out.close();
    }

    private static int title(int x, int y) {
        // E.g. (1, 0) gives 7; a zero index is expected as 273, the value cleared pixels show.
        int colour = ((y * 80) + x) * 7 & 255;
        return colour == 0 ? 273 : colour;
    }

    private static int hud(int x, int y) {
        return ((y * 103) + x) * 7 & 255;
    }

    private static GameCanvas canvas(TileSheet sheet) {
        sheet.palette = new short[256];
        for (int i = 0; i < 256; i++) {
            sheet.palette[i] = (short) i;
        }
        GameCanvas canvas = new GameCanvas(app, sheet);
        // A zero border leaves no curtain over the painted frame.
        canvas.border = 0;
        return canvas;
    }

    // Paints the canvas onto a 128x128 image and returns its pixels as 444 colours
    private static int[] frame(GameCanvas canvas) {
        Image image = Image.createImage(128, 128);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[16384];
        image.getRGB(rgb, 0, 128, 0, 0, 128, 128);
        for (int i = 0; i < rgb.length; i++) {
            // Takes the top nibble of each 8-bit channel: painted 0x123 arrives as 0xFF112233 and
            // returns to 0x123.
            rgb[i] = ((rgb[i] >> 12) & 0xF00) | ((rgb[i] >> 8) & 0xF0) | ((rgb[i] >> 4) & 0xF);
        }
        return rgb;
    }

    private static void awaitPixel(GameCanvas canvas, int index, int value) throws Exception {
        // Polls for up to 100 frames 50 ms apart, letting the game thread catch up; the final
        // assert reports the last value.
        for (int i = 0; i < 100 && frame(canvas)[index] != value; i++) {
            Thread.sleep(50);
        }
        assertEquals(value, frame(canvas)[index]);
    }

    @Test
    public void startOpensTheTitleAndKeysMoveBetweenScreens() throws Exception {
        GameCanvas canvas = (GameCanvas) Display.getDisplay(app).getCurrent();
        // The run loop lowers border by one each tick, so wait for the curtain to open.
        for (int i = 0; i < 100 && canvas.border > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, canvas.border);
        int[] f = frame(canvas);
        assertEquals(title(1, 0), f[(16 * 128) + 25]);
        // Text drawn at (24, 88) starts with P, glyph 15, whose 8x8 cell sits at (40, 34) of the
        // title sheet.
        assertEquals(title(40, 34), f[(88 * 128) + 24]);
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        awaitPixel(canvas, 1, hud(1, 0));
        // Here -6 reaches slot 13, which in game returns to the title; -7 on the title then ends
        // the MIDlet.
        canvas.keyPressed(-6);
        awaitPixel(canvas, (16 * 128) + 25, title(1, 0));
        canvas.keyPressed(-7);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == app; i++) {
            Thread.sleep(50);
        }
        assertTrue(MIDletBridge.getCurrentMIDlet() != app);
    }

    @Test
    public void keysFollowPressAndRelease() {
        GameCanvas canvas = canvas(new TileSheet());
        int[] codes = {canvas.getKeyCode(Canvas.FIRE), -6, -7};
        int[] slots = {Canvas.FIRE, 13, 13};
        for (int k = 0; k < codes.length; k++) {
            canvas.keyPressed(codes[k]);
            assertTrue(canvas.keys[slots[k]]);
            canvas.keyReleased(codes[k]);
            assertFalse(canvas.keys[slots[k]]);
        }
    }

    @Test
    public void curtainCoversBothSidesByItsWidth() {
        GameCanvas canvas = canvas(new TileSheet());
        canvas.loadTitle();
        canvas.clearPixels();
        int[] borders = {8, 3, 0};
        for (int b = 0; b < borders.length; b++) {
            canvas.border = (byte) borders[b];
            int[] f = frame(canvas);
            for (int x = 0; x < 128; x++) {
                // Border b hides b * 8 columns at each side, e.g. 3 covers x below 24 and from
                // 104.
                boolean covered = x < borders[b] * 8 || x >= 128 - (borders[b] * 8);
                assertEquals(covered ? 0 : 273, f[(127 * 128) + x]);
            }
        }
    }

    @Test
    public void titlePiecesComeFromTheirRegionsOfTheTitleSheet() {
        GameCanvas canvas = canvas(new TileSheet());
        canvas.loadTitle();
        canvas.clearPixels();
        canvas.drawLogo(0, 0);
        canvas.drawText("AZ09></. ", 0, 32);
        canvas.drawSlot(4, 80, 0);
        int[] f = frame(canvas);
        assertEquals(273, f[0]);
        assertEquals(title(79, 25), f[(25 * 128) + 79]);
        // Indexes for A, Z, 0, 9, >, <, / and .: glyphs sit ten to a row of 8x8 cells from title
        // row 26, and the space leaves x 64 blank.
        int[] glyphs = {0, 25, 30, 39, 26, 27, 28, 29};
        for (int i = 0; i < glyphs.length; i++) {
            int srcX = ((glyphs[i] % 10) * 8) + 7;
            int srcY = ((glyphs[i] / 10) * 8) + 33;
            assertEquals(title(srcX, srcY), f[(39 * 128) + (i * 8) + 7]);
        }
        assertEquals(273, f[(32 * 128) + 64]);
        // Both checks put slot 4's source origin at (26, 116): screen (80, 1) maps to (26, 117).
        assertEquals(title(26, 117), f[128 + 80]);
        assertEquals(title(51, 147), f[(31 * 128) + 105]);
    }

    @Test
    public void loadAssetsMirrorsTilesAndSpritesAndBuildsTheHud() {
        TileSheet sheet = new TileSheet();
        GameCanvas canvas = canvas(sheet);
        canvas.loadAssets();
        int[][] tiles = {{273, 272}, {510, 491}};
        for (int t = 0; t < tiles.length; t++) {
            for (int i = 0; i < 64; i++) {
                // Tile 273 is tile 272 with each 8-byte row reversed, and 510 likewise from 491.
                int src = (tiles[t][1] * 64) + (i & 56) + 7 - (i & 7);
                assertEquals((byte) (src * 7), sheet.tileData[(tiles[t][0] * 64) + i]);
            }
        }
        int[] entries = {0, 24, 46, 58, 61, 73, 76, 82};
        for (int e = 0; e < entries.length; e++) {
            for (int i = 0; i < 4; i++) {
                int src = (entries[e] * 3) + ((i >> 1) * 256) + (i & 1);
                // Entry e + 1 receives entry e's 2x2 pixels flipped across, their rows 256 bytes
                // apart; entry 27 is left as loaded.
                assertEquals((byte) (src * 7), sheet.spriteData[((entries[e] + 1) * 3) + ((i >> 1) * 256) + 1 - (i & 1)]);
            }
        }
        assertEquals((byte) (27 * 3 * 7), sheet.spriteData[27 * 3]);
        int[] f = frame(canvas);
        // The 8x8 HUD piece at (63, 0) appears at (108, 4) and again at (116, 4).
        assertEquals(hud(63, 0), f[(4 * 128) + 108]);
        assertEquals(hud(70, 7), f[(11 * 128) + 115]);
        assertEquals(hud(63, 0), f[(4 * 128) + 116]);
    }

    @Test
    public void gameScreenShowsTheHudAboveTheTiles() {
        GameCanvas canvas = canvas(new TileSheet());
        canvas.loadAssets();
        int[] f = frame(canvas);
        assertEquals(hud(1, 0), f[1]);
        assertEquals(hud(24, 0), f[3]);
        assertEquals(hud(37, 15), f[(15 * 128) + 31]);
        assertEquals(hud(12, 15), f[(15 * 128) + 60]);
        assertEquals(hud(23, 15), f[(15 * 128) + 127]);
        // Tiles start at screen row 16: (73, 25) is tile-area (73, 9), tile 16 + 9 = 25, byte 1 *
        // 8 + 1 = 9.
        assertEquals(((25 * 64) + 9) * 7 & 255, f[(25 * 128) + 73]);
        assertEquals(((223 * 64) + 63) * 7 & 255, f[(127 * 128) + 127]);
    }

    @Test
    public void loadResourceReadsTheNamedResourceAtTheAskedSize() {
        // Reads /bar through the running app.
        byte[] bar = app.loadResource("/bar", 1648);
        assertEquals(1648, bar.length);
        assertEquals((byte) (1647 * 7), bar[1647]);
    }
}
