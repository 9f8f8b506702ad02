/*
 * Only carries an empty Metadata type parameterised by key and value.
 */
package proto.core;

/** A map field's entry. */
public class MapEntryLite<K, V> {
  public static class Metadata<K, V> {
  }
}
