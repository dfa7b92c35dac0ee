import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas {
    // Pairs of (first sprite entry, entry count) whose mirrored copies are built at load time
    private static final byte[] spriteRuns = {0, 13, 46, 7, 61, 7, 76, 4};
    // Packed destination step and source offset for each mirrored 8x8 tile
    private static final char[] tileCodes = {'\u0001', '\u0205', '\u1e01', '\u0103', '\u0105', '\u0107', '\u1e03', '\u0105',
            '\u0107', '\u0389', '\u1e01', '\u0187', '\u2801', '\u0103', '\u0901', '\u0801', '\u0103', '\u0e03',
            '\u0901', '\u0201', '\u0d05', '\u0107', '\u0109', '\u010b', '\u010d', '\u010f', '\u1c07', '\u0109',
            '\u010b', '\u010d', '\u010f', '\u0111', '\u0113'};
    private CleoApp app;
    private TileSheet sheet;
    private short[] pixels;
    private byte[] titleImage;
    private byte[] hudData;
    public boolean[] keys;
    public byte border;

    public GameCanvas(CleoApp app, TileSheet sheet) {
        this.app = app;
        this.sheet = sheet;
        this.keys = new boolean[14];
        this.border = 8;
    }

    public synchronized void paint(Graphics g) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // Calculate the border width
        int bWidth = 0;
        if (this.border > 0) {
            // bWidth = (border pieces * 16) / 2 (for left OR right)
            bWidth = (this.border * 16) >> 1;
            g.setColor(0x000000);
            g.fillRect(0, 0, bWidth, 128); // Left Border
            g.fillRect(128 - bWidth, 0, bWidth, 128); // Right Border
        }
        if (this.pixels != null) {
            if (this.titleImage == null) {
                g.setClip(bWidth, 0, 128 - (bWidth * 2), 16);
                dg.drawPixels(this.pixels, false, 0, 128, 0, 0, 128, 16, 0, 444);
                g.setClip(bWidth, 16, 128 - (bWidth * 2), 112);
                this.sheet.paint(dg, 0, 16);
            } else {
                g.setClip(bWidth, 0, 128 - (bWidth * 2), 128);
                dg.drawPixels(this.pixels, false, 0, 128, 0, 0, 128, 128, 0, 444);
            }
        }
    }

    public void keyPressed(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            this.keys[13] = true;
        } else {
            int action = getGameAction(keyCode);
            if (action < 13) {
                this.keys[action] = true;
            }
        }
    }

    public void keyReleased(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            this.keys[13] = false;
        } else {
            int action = getGameAction(keyCode);
            if (action < 13) {
                this.keys[action] = false;
            }
        }
    }

    public synchronized void loadAssets() {
        int i;
        int row;
        int baseOffset;
        this.pixels = null;
        this.titleImage = null;
        this.sheet.reset();

        this.sheet.dimData = this.app.loadResource("/dim", 618);
        this.sheet.tileData = this.app.loadResource("/til", 32768);
        byte[] img = this.sheet.tileData;
        int index = 17536;
        for (i = 0; i < tileCodes.length; i++) {
            char tile = tileCodes[i];
            int src1 = index;
            index = ((src1 + ((tile >> 2) & 16320)) - 64);
            int src2 = ((index - ((tile << 6) & 16320)) + 7);
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    img[index] = img[src2];
                    index++;
                    src2--;
                }
                src2 += 16;
            }
        }

        this.sheet.spriteData = this.app.loadResource("/spr", 32768);
        byte[] dim = this.sheet.dimData;
        img = this.sheet.spriteData;
        for (i = 0; i < spriteRuns.length; i += 2) {
            for (int count = 0; count < spriteRuns[i + 1]; count++) {
                index = ((spriteRuns[i] + (count * 2)) * 6);
                baseOffset = (dim[index] & 255) + (dim[index + 1] * 256);
                int width = dim[index + 2];
                int height = dim[index + 3];
                int src_i = baseOffset;
                int dst_i = (dim[index + 6] & 255) + width - 1 + (dim[index + 7] * 256);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        img[dst_i] = img[src_i];
                        dst_i--;
                        src_i++;
                    }
                    dst_i += 256 + width;
                    src_i += 256 - width;
                }
            }
        }

        this.hudData = this.app.loadResource("/bar", 1648);
        this.pixels = new short[2048];
        for (i = 0; i < 8; i++) {
            for (row = 0; row < 16; row++) {
                this.pixels[i + (row * 128)] = this.sheet.palette[this.hudData[(i + (row * 103))] & 255];
                for (int piece = 1; piece < 15; piece++) {
                    this.pixels[i + (piece * 8) + (row * 128)] = this.sheet.palette[this.hudData[((i + 8) + (row * 103))] & 255];
                }
                this.pixels[(i + 120) + (row * 128)] = this.sheet.palette[this.hudData[((i + 16) + (row * 103))] & 255];
            }
        }
        for (i = 0; i < 13; i++) {
            for (row = 0; row < 16; row++) {
                this.pixels[(i + 3) + (row * 128)] = this.sheet.palette[this.hudData[((i + 24) + (row * 103))] & 255];
                this.pixels[(i + 31) + (row * 128)] = this.sheet.palette[this.hudData[((i + 37) + (row * 103))] & 255];
            }
        }
        drawHudTile(0, 108, 4);
        drawHudTile(0, 116, 4);
    }

    public synchronized void loadTitle() {
        this.pixels = null;
        this.hudData = null;
        this.sheet.release();
        this.sheet.dimData = null;
        this.sheet.tileData = null;
        this.sheet.spriteData = null;
        this.titleImage = this.app.loadResource("/tit", 14400);
        this.pixels = new short[16384];
    }

    public void drawHudTile(int index, int x, int y) {
        int x2 = ((index % 5) * 8);
        int src_i = (x2 + 63) + (((index / 5) * 8) * 103);
        int dst_i = x + (y * 16 * 8);
        for (y = 0; y < 8; y++) {
            for (x = 0; x < 8; x++) {
                this.pixels[dst_i] = this.sheet.palette[this.hudData[src_i] & 255];
                src_i++;
                dst_i++;
            }
            src_i += 95;
            dst_i += 120;
        }
    }

    public void clearPixels() {
        for (int i = 0; i < 16384; i++) {
            this.pixels[i] = 273;
        }
    }

    private void drawRegion(int dstX, int dstY, int srcX, int srcY, int w, int h) {
        int x;
        for (x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                byte color = this.titleImage[(((srcY + y) * 80) + srcX) + x];
                this.pixels[(((dstY + y) * 128) + dstX) + x] = color == 0 ? 273 : this.sheet.palette[color & 255];
            }
        }
    }

    private void drawGlyph(int ch, int dstX, int dstY) {
        if (ch == 32) {
            return;
        }
        if (ch >= 65 && ch <= 90) {
            ch -= 65;
        } else if (ch == 62) {
            ch = 26;
        } else if (ch == 60) {
            ch = 27;
        } else if (ch == 47) {
            ch = 28;
        } else if (ch == 46) {
            ch = 29;
        } else if (ch >= 48 && ch <= 57) {
            ch = ((ch - 48) + 30);
        }
        drawRegion(dstX, dstY, ((ch % 10) * 8), ((ch / 10) * 8) + 26, 8, 8);
    }

    public void drawText(String s, int x, int y) {
        for (int i = 0; i < s.length(); i++) {
            drawGlyph(s.charAt(i), x + (i * 8), y);
        }
    }

    public void drawLogo(int x, int y) {
        drawRegion(x, y, 0, 0, 80, 26);
    }

    public void drawHudLeft(int x, int y) {
        drawRegion(x, y, 0, 58, 38, 13);
    }

    public void drawHudRight(int x, int y) {
        drawRegion(x, y, 38, 58, 39, 13);
    }

    public void drawHudCenter(int x, int y) {
        drawRegion(x, y, 0, 71, 45, 13);
    }

    public void drawSlot(int n, int x, int y) {
        drawRegion(x, y + 1, (n % 3) * 26, 85 + ((n / 3) * 32), 26, 31);
    }
}
