/*
 * Base for receipts that can both be printed through java.awt.print and rendered as ESC/POS bytes.
 * Subclasses implement draw, which lays out lines from the top and returns the final y position.
 * getHeight reuses draw with a null Graphics2D to measure the page. The helpers take the current
 * y, called nowHeight, draw at it, and return the updated y for the next step. Callers chain them
 * through that value. getNow adds 28 per text row and getLineNow adds 8.
 */
package cn.fendatia.print.utils;

import java.awt.Graphics2D;
import java.awt.print.Printable;

public abstract class BasePrintInfo implements Printable {
    protected int         height            = 40;
    protected int         width             = 400;
    protected int         x                 = 0;
    protected int         y                 = 0;
    /**
     * A row of em dashes drawn as the separator rule across the receipt.
     */
    protected static final String LINE              = "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014";

    public int getHeight() {
        // Measures by drawing with null, so every draw must cope with a null Graphics2D. If draw
        // returns 500 and height is still 40, the result is 540.
        return height + draw(null);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getX() {
        return x;

    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Moves down by the given line height before each chunk, so the first chunk sits one line
     * below nowHeight. The return value is the last baseline. From 100 with height 30 and three
     * chunks, the baselines are 130, 160 and 190, and the result is 190.
     */
    public int drawSuperString(String str, int x, int nowHeight, int lineLength, Graphics2D g2d, int height) {
        int maxNowHeight = nowHeight;
        int tempNowHeight = nowHeight;
        // hl is the index of the last chunk. For length 23 and lineLength 10, hl = 2 + 1 - 1 = 2,
        // giving chunks 0-9, 10-19 and 20-22. An empty string gives -1, so nothing is drawn. A
        // lineLength of 0 throws ArithmeticException.
        int hl = str.length() / lineLength + (str.length() % lineLength == 0 ? 0 : 1) - 1;
        for (int j = 0; j <= hl; j++) {
            tempNowHeight += height;
            maxNowHeight = tempNowHeight > maxNowHeight ? tempNowHeight : maxNowHeight;
            g2d.drawString(str.substring(lineLength * j, j == hl ? str.length() : lineLength * (j + 1)), x, tempNowHeight);
        }
        return maxNowHeight;
    }

    /**
     * Draws the first chunk at nowHeight itself and adds 28 after each chunk. The return value is
     * the last chunk's baseline, not the position after it. From 100 with three chunks, the
     * baselines are 100, 128 and 156, and the result is 156. The index hl is worked out the same
     * way as in the overload above.
     */
    public int drawSuperString(String str, int x, int nowHeight, int lineLength, Graphics2D g2d) {
        int maxNowHeight = nowHeight;
        int tempNowHeight = nowHeight;
        int hl = str.length() / lineLength + (str.length() % lineLength == 0 ? 0 : 1) - 1;
        for (int j = 0; j <= hl; j++) {
            maxNowHeight = tempNowHeight > maxNowHeight ? tempNowHeight : maxNowHeight;
            g2d.drawString(str.substring(lineLength * j, j == hl ? str.length() : lineLength * (j + 1)), x, tempNowHeight);
            tempNowHeight = getNow(tempNowHeight);
        }
        return maxNowHeight;
    }

    public int centerString(String str, int fontSize, int nowHeight, Graphics2D g2d){
        // The text width is estimated as fontSize per character, not measured. With width 400,
        // fontSize 24 and 5 characters, x is 200 − 60 = 140. The baseline and the return value are
        // nowHeight + fontSize.
        int x = width / 2 - fontSize * str.length() / 2;
        g2d.drawString(str, x, nowHeight + fontSize);
        return nowHeight + fontSize;
    }

    public int getNow(int nowHeight){
        nowHeight += 28;
        return nowHeight;
    }
    public int getLineNow(int nowHeight){
        nowHeight += 8;
        return nowHeight;
    }

    /**
     * Implementations return the y reached after the last line. For a null argument they must draw
     * to a scratch surface.
     */
    protected abstract int draw(Graphics2D g2d);
    protected abstract byte[] printEscPos() throws Exception;
}
