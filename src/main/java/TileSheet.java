import com.nokia.mid.ui.DirectGraphics;

public class TileSheet {
    public byte[] dimData;
    public byte[] tileData;
    public byte[] spriteData;
    public short[] palette;
    private short[] pixels;

    public void reset() {
        this.pixels = new short[14336];
    }

    public void release() {
        this.pixels = null;
    }

    // Draws the first 224 tiles of 8x8 (64 bytes each, row by row), 16 to a row, over 128x112
    public void paint(DirectGraphics dg, int x, int y) {
        for (int i = 0; i < 14336; i++) {
            int px = i & 127;
            int py = i >> 7;
            int src = ((((py >> 3) * 16) + (px >> 3)) * 64) + ((py & 7) * 8) + (px & 7);
            this.pixels[i] = this.palette[this.tileData[src] & 255];
        }
        dg.drawPixels(this.pixels, false, 0, 128, x, y, 128, 112, 0, 444);
    }
}
