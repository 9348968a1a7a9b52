// Stand-in for the printer SDK's TSPL command builder: each command is one text line ending CR LF.
package command;

import android.graphics.Bitmap;

import java.nio.charset.Charset;

import commands.ImageCommands;
import commands.TscImageOptions;

public final class TscCommands {
    private static final Charset GBK = Charset.forName("GBK");

    private TscCommands() {
    }

    public static byte[] size(double widthMm, double heightMm) {
        return line("SIZE " + num(widthMm) + " mm," + num(heightMm) + " mm");
    }

    /** Gap between labels: distance and offset in mm. */
    public static byte[] gap(double distanceMm, double offsetMm) {
        return line("GAP " + num(distanceMm) + " mm," + num(offsetMm) + " mm");
    }

    /** Black mark: height and offset in mm. */
    public static byte[] blackLine(double heightMm, double offsetMm) {
        return line("BLINE " + num(heightMm) + " mm," + num(offsetMm) + " mm");
    }

    /** Horizontal orientation (the settings' label width and height as they are): DIRECTION 0. */
    public static byte[] horizontalGap(double widthMm, double heightMm) {
        return line("DIRECTION 0");
    }

    /** Vertical orientation: the printout turned round, DIRECTION 1. */
    public static byte[] verticalGap(double widthMm, double heightMm) {
        return line("DIRECTION 1");
    }

    public static byte[] clear() {
        return line("CLS");
    }

    public static byte[] density(int density) {
        return line("DENSITY " + density);
    }

    public static byte[] speed(double inchesPerSecond) {
        return line("SPEED " + num(inchesPerSecond));
    }

    public static byte[] print(int copies) {
        return line("PRINT " + copies);
    }

    public static byte[] selfTest() {
        return line("SELFTEST");
    }

    public static byte[] text(int x, int y, String font, int rotation, int xMul, int yMul, String content) {
        return line("TEXT " + x + "," + y + ",\"" + font + "\"," + rotation + "," + xMul + "," + yMul + ",\"" + content + "\"");
    }

    public static byte[] barcode(int x, int y, String type, int height, int readable, int rotation, int narrow, int wide, String content) {
        return line("BARCODE " + x + "," + y + ",\"" + type + "\"," + height + "," + readable + "," + rotation + "," + narrow + "," + wide + ",\"" + content + "\"");
    }

    public static byte[] qrCode(int x, int y, String ecc, int cellWidth, String mode, int rotation, String content) {
        return line("QRCODE " + x + "," + y + "," + ecc + "," + cellWidth + "," + mode + "," + rotation + ",\"" + content + "\"");
    }

    public static byte[] pdf417(int x, int y, int width, int height, int rotation, String option, String content) {
        return line("PDF417 " + x + "," + y + "," + width + "," + height + "," + rotation + "," + option + ",\"" + content + "\"");
    }

    public static byte[] dataMatrix(int x, int y, int width, int height, String option, String content) {
        return line("DMATRIX " + x + "," + y + "," + width + "," + height + "," + option + ",\"" + content + "\"");
    }

    /** BITMAP x,y,width bytes,height,mode, then the rows as 1-bit data (1 = white). */
    public static byte[] bitmap(int x, int y, int mode, Bitmap bmp, TscImageOptions.DitherMode dither) {
        int w = bmp.getWidth();
        byte[] head = ("BITMAP " + x + "," + y + "," + (w + 7) / 8 + "," + bmp.getHeight() + "," + mode + ",").getBytes(GBK);
        byte[] data = ImageCommands.bits(bmp, dither, 0, w, false);
        byte[] all = new byte[head.length + data.length + 2];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(data, 0, all, head.length, data.length);
        all[all.length - 2] = '\r';
        all[all.length - 1] = '\n';
        return all;
    }

    private static byte[] line(String command) {
        return (command + "\r\n").getBytes(GBK);
    }

    private static String num(double v) {
        return v == Math.rint(v) ? Long.toString((long) v) : Double.toString(v);
    }
}
