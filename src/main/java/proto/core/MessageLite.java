/*
 * Any message can hand out the parser for its own type.
 */
package proto.core;

public interface MessageLite extends MessageOrBuilder {
  MessageParser<? extends MessageLite> getParserForType();
}
