/*
 * Defines a message type holding one string field, experimentId_, with field number 1 and the
 * empty string as its starting value. Every framework operation goes through dynamicMethod, which
 * switches on the requested MethodToInvoke and throws UnsupportedOperationException for any case
 * it does not handle. One DEFAULT_INSTANCE is built in the static initializer and registered in
 * defaultInstanceMap, and both the Builder and the lazily created parser are tied to that
 * instance.
 */
package app.experiment;

import proto.core.AbstractMessage;
import proto.core.MessageParser;
import proto.core.RawMessageInfo;

public  final class ExperimentMessage extends
        AbstractMessage<
                ExperimentMessage, ExperimentMessage.Builder> implements
        ExperimentMessageOrBuilder {
  public ExperimentMessage() {
    experimentId_ = "";
  }
  public static final int EXPERIMENT_ID_FIELD_NUMBER = 1;
  public String experimentId_;

  @Override
  public final Object dynamicMethod(
          MethodToInvoke method,
          Object arg0, Object arg1) {
    switch (method) {
      case GET_MEMOIZED_IS_INITIALIZED: {
        // Always reports the message as initialized; the matching set case stores nothing.
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
      case BUILD_MESSAGE_INFO: {
        Object[] objects = new Object[] {
                "experimentId_",
        };
        String info =
                "";
        return new RawMessageInfo(
                DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking: PARSER is volatile and is created at most once under the class
        // lock, so concurrent callers all get the same parser.
        MessageParser<ExperimentMessage> parser = PARSER;
        if (parser == null) {
          synchronized (ExperimentMessage.class) {
            parser = PARSER;
            if (parser == null) {
              PARSER =
                      parser = new DefaultParser<>(DEFAULT_INSTANCE);
            }
          }
        }
        return parser;
      }
      case NEW_MUTABLE_INSTANCE: {
        return new ExperimentMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
    }
    throw new UnsupportedOperationException();
  }


  public static final class Builder extends
          BuilderBase<
                  ExperimentMessage, Builder> implements
          ExperimentMessageOrBuilder {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }

  }

  public static final ExperimentMessage DEFAULT_INSTANCE;
  static {
    ExperimentMessage defaultInstance = new ExperimentMessage();
    DEFAULT_INSTANCE = defaultInstance;
    defaultInstanceMap.put(ExperimentMessage.class, defaultInstance);
  }

  public static volatile MessageParser<ExperimentMessage> PARSER;
}
