/*
 * Runs the MIDlet: startApp loads a 256-colour palette into a TileSheet, builds the GameCanvas on
 * it, shows the title and starts a thread whose loop ticks every 50 ms. The loop shares the
 * canvas's keys array and border counter with the canvas. It uses them to switch between the title
 * and game screens and to end the MIDlet from the title.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CleoApp extends MIDlet implements Runnable {
    private GameCanvas canvas;
    private boolean running;
    private boolean inGame;

    /**
     * Reads exactly size bytes; a shorter resource makes readFully throw EOFException, which is
     * rethrown unchecked with the resource name.
     */
    public byte[] loadResource(String name, int size) {
        byte[] data = new byte[size];
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(name));
            in.readFully(data);
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e);
        }
        return data;
    }

    protected void startApp() {
        // A second startApp, as after pauseApp, keeps the running canvas and thread.
        if (this.canvas != null) {
            return;
        }
        TileSheet sheet = new TileSheet();
        byte[] pal = loadResource("/pal", 512);
        sheet.palette = new short[256];
        for (int i = 0; i < 256; i++) {
            // Each colour is two big-endian bytes, e.g. bytes 0x0F, 0xF0 give 0x0FF0.
            sheet.palette[i] = (short) (((pal[i * 2] & 255) << 8) | (pal[(i * 2) + 1] & 255));
        }
        this.canvas = new GameCanvas(this, sheet);
        showTitle();
        Display.getDisplay(this).setCurrent(this.canvas);
        this.running = true;
        new Thread(this).start();
    }

    private void showTitle() {
        this.canvas.loadTitle();
        this.canvas.clearPixels();
        this.canvas.drawLogo(24, 16);
        this.canvas.drawText("PRESS FIRE", 24, 88);
    }

    public void run() {
        while (this.running) {
            if (this.canvas.border > 0) {
                this.canvas.border--;
            }
            boolean[] keys = this.canvas.keys;
            if (this.inGame && keys[13]) {
                // Clearing the flag makes one press act once; otherwise the next tick would see it
                // on the title and exit.
                keys[13] = false;
                this.inGame = false;
                showTitle();
            } else if (!this.inGame && keys[Canvas.FIRE]) {
                keys[Canvas.FIRE] = false;
                this.inGame = true;
                this.canvas.loadAssets();
            } else if (!this.inGame && keys[13]) {
                destroyApp(true);
                notifyDestroyed();
            }
            this.canvas.repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                this.running = false;
            }
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        this.running = false;
    }
}
