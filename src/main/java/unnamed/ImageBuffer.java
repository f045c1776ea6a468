/*
 * Wraps an LCDUI Image and hands out GraphicsContext painters that draw onto it; setImage must be
 * called first.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageBuffer
{
    public Image image;
	
    public final GraphicsContext createPainter() {
        GraphicsContext g;
        (g = new GraphicsContext()).setGraphics (this.image.getGraphics());
        return g;
    }

    public final void setImage(Object i) {
        this.image = (Image)i;
    }
}
