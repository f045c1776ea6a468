package unnamed;

/** The constants interface under the name that layout and screen classes use. */
interface Layoutable extends Tuning {
}
