import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
************************************************************************************************
* Class   TextRenderer
************************************************************************************************
* Draws text in one font and one colour. MIDP's drawString takes no VCENTER, so text anchored
* with VCENTER is centred vertically here.
*
*/

final public class TextRenderer {

    private Font font;
    private int colour;

    TextRenderer(Font font, int colour) {
        this.font = font;
        this.colour = colour;
    }

    final void drawString(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(colour);
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
            y -= font.getHeight() / 2;
        }
        g.drawString(text, x, y, anchor);
    }

    final int charWidth(char c) {
        return font.charWidth(c);
    }
}
