/*
 * initialize creates the shared registry once; empty stays null until then.
 */
package proto.core;

/** Extensions known to the parser; messages here declare none, so there is one empty registry. */
public class ExtensionRegistry {
  public static volatile ExtensionRegistry empty;

  public static void initialize() {
    if (empty == null) {
      empty = new ExtensionRegistry();
    }
  }
}
