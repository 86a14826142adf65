/*
 * Draws single cells of a sheet of equal-width cells, and fixed-width text built from them. draw
 * clips to one cell and shifts the whole sheet left so the wanted cell lands at (x, y). drawText
 * looks up each character's cell by its position in CHARS. textWidth is the length times the cell
 * width, which matches how drawText places characters.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into equal cells side by side. A glyph sheet holds one cell for each character of
 * CHARS, in that order.
 */
public final class ImageFont {
    public static final String CHARS = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"
            + "ÀÂÄÇÈÉÊËÎÏÔÖÙÛÜÑÁÍÓÚÌÒàâäçèéêëîïôöùûüñáíóúìòß¡¿";

    public final int cellWidth;
    public final int height;
    private final Image image;

    public ImageFont(Image image, int cellWidth) {
        this.image = image;
        this.cellWidth = cellWidth;
        this.height = image.getHeight();
    }

    public final void draw(Graphics g, int frame, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // clipRect intersects with the caller's clip, so the saved clip is put back afterwards;
        // without that, later drawing would stay cut to this cell.
        g.clipRect(x, y, cellWidth, height);
        g.drawImage(image, x - frame * cellWidth, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public final void drawText(Graphics g, String s, int x, int y) {
        for (int i = 0; i < s.length(); i++) {
            int frame = CHARS.indexOf(s.charAt(i));
            // A space (index 0) and any character missing from CHARS (-1) draw nothing but still
            // take a cell's width, because x depends on i.
            if (frame > 0) {
                draw(g, frame, x + i * cellWidth, y);
            }
        }
    }

    public final int textWidth(String s) {
        return s.length() * cellWidth;
    }
}
