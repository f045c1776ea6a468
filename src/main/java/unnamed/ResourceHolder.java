package unnamed;

public final class ResourceHolder implements Tuning {
    public ImageBuffer image;
    public ObjectHolder scene;
	
    public ResourceHolder (ImageBuffer img) {
        this.image = img;
    }
	
    public ResourceHolder (ObjectHolder sc, ImageBuffer img) {
        this.scene = sc;
        this.image = img;
    }
}
