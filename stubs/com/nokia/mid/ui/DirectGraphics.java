// Stand-in for the Nokia UI API, which no registry serves: draws 444 pixels as an RGB image,
// since MicroEmulator's drawRGB does not keep to the clip.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
    private Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    // Only format 444 (4 bits each of red, green, blue) with no manipulation, as GameCanvas calls it
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
                           int width, int height, int manipulation, int format) {
        int[] rgb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + (row * scanlength) + col];
                rgb[(row * width) + col] = 0xFF000000 | (((p >> 8) & 15) * 0x110000) | (((p >> 4) & 15) * 0x1100) | ((p & 15) * 0x11);
            }
        }
        this.g.drawImage(Image.createRGBImage(rgb, width, height, false), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
