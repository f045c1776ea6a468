/*
 * Pairs an image buffer with an optional font holder; the one-argument constructor leaves font
 * null.
 */
package unnamed;

public final class ResourceHolder implements Tuning {
    public ImageBuffer image;
    public ObjectHolder font;
	
    public ResourceHolder (ImageBuffer img) {
        this.image = img;
    }
	
    public ResourceHolder (ObjectHolder font, ImageBuffer img) {
        this.font = font;
        this.image = img;
    }
}
