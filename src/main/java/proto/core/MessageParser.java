/*
 * Builds a T from raw bytes, failing with ProtoException.
 */
package proto.core;

public interface MessageParser<T> {
  T parseFrom(ByteString data, ExtensionRegistry extensionRegistry) throws ProtoException;
}
