/*
 * Marker type shared by messages and builders; it declares no methods.
 */
package proto.core;

public interface MessageOrBuilder {
}
