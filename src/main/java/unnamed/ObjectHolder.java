package unnamed;

/**
 * Small wrapper holding a reference to any Object.
 */
public final class ObjectHolder {

    // The wrapped Object reference
    public Object value;

    public ObjectHolder(Object value) {
        this.value = value;
    }
}
