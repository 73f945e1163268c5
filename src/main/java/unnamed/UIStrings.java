package unnamed;

/**
 * The item popup's name for the UI text; it is Strings.
 */
public class UIStrings extends Strings {
}
