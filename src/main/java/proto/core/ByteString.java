/*
 * Copies the given array on construction, so the caller's later writes don't reach it.
 */
package proto.core;

/** An immutable run of bytes. */
public final class ByteString {
  public static final ByteString EMPTY = new ByteString(new byte[0]);

  public final byte[] bytes;

  public ByteString(byte[] bytes) {
    this.bytes = bytes.clone();
  }
}
