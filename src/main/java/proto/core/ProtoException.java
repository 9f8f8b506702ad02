/*
 * As an IOException, it travels through callers already handling I/O failures.
 */
package proto.core;

import java.io.IOException;

/** Thrown when bytes can't be parsed into a message. */
public class ProtoException extends IOException {
  public ProtoException(String message) {
    super(message);
  }
}
