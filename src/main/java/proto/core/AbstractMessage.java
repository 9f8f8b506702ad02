/*
 * Gives generated messages one entry point, dynamicMethod, through which the parser asks a message
 * type for a fresh mutable instance or for its field description, and through which
 * getParserForType obtains the parser. DefaultParser fills a new instance from protobuf wire
 * bytes, matching each field number to a name held in RawMessageInfo and writing the value by
 * reflection. getField finds only public fields, so every target field must be public.
 */
package proto.core;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Base of the generated messages: each answers the runtime's requests in dynamicMethod. */
public abstract class AbstractMessage<
        MessageType extends AbstractMessage<MessageType, BuilderType>,
        BuilderType extends AbstractMessage.BuilderBase<MessageType, BuilderType>>
    implements MessageLite {

  public static Map<Object, AbstractMessage<?, ?>> defaultInstanceMap = new ConcurrentHashMap<>();

  public enum MethodToInvoke {
    GET_MEMOIZED_IS_INITIALIZED,
    SET_MEMOIZED_IS_INITIALIZED,
    BUILD_MESSAGE_INFO,
    NEW_MUTABLE_INSTANCE,
    NEW_BUILDER,
    GET_DEFAULT_INSTANCE,
    GET_PARSER
  }

  /**
   * Each subclass switches on method; in every call shown here both arguments are null.
   */
  public abstract Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1);

  @Override
  @SuppressWarnings("unchecked")
  public MessageParser<MessageType> getParserForType() {
    return (MessageParser<MessageType>) dynamicMethod(MethodToInvoke.GET_PARSER, null, null);
  }

  public abstract static class BuilderBase<
          MessageType extends AbstractMessage<MessageType, BuilderType>,
          BuilderType extends BuilderBase<MessageType, BuilderType>>
      implements MessageOrBuilder {
    public final MessageType defaultInstance;

    public BuilderBase(MessageType defaultInstance) {
      this.defaultInstance = defaultInstance;
    }
  }

  /**
   * Parses into a new instance of the default instance's type. A length-delimited value sets the
   * String field its number names; other fields are skipped.
   */
  public static class DefaultParser<T extends AbstractMessage<T, ?>> implements MessageParser<T> {
    public final T defaultInstance;

    public DefaultParser(T defaultInstance) {
      this.defaultInstance = defaultInstance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T parseFrom(ByteString data, ExtensionRegistry extensionRegistry) throws ProtoException {
      T message = (T) defaultInstance.dynamicMethod(MethodToInvoke.NEW_MUTABLE_INSTANCE, null, null);
      RawMessageInfo info =
          (RawMessageInfo) defaultInstance.dynamicMethod(MethodToInvoke.BUILD_MESSAGE_INFO, null, null);
      CodedInputStream input = CodedInputStream.newInstance(data.bytes);
      try {
        // readTag gives 0 at the end of the input, which ends the loop.
        for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
          int number = tag >>> 3;
          // Wire type 2 means length-delimited, and numbers beyond objects are skipped. For tag
          // 0x0A, 10 >>> 3 is field 1 and 10 & 7 is 2, so the value fills the field named
          // objects[0].
          if ((tag & 7) == 2 && number <= info.objects.length) {
            message.getClass().getField((String) info.objects[number - 1]).set(message, input.readString());
          } else {
            input.skipField(tag);
          }
        }
      } catch (IOException | ReflectiveOperationException e) {
        // Truncated data and a missing field name both surface as ProtoException.
        throw new ProtoException(e.toString());
      }
      return message;
    }
  }
}
