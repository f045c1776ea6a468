package unnamed;

/** The base of the constant tables. */
interface Constants {
}
