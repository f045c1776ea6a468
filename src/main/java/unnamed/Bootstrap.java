package unnamed;

/**
 * Creates a PackedString when the class is loaded.
 */
public final class Bootstrap {

    static {
        new PackedString(100, 1);
    }
}
