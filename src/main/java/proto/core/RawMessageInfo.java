/*
 * Carries what BUILD_MESSAGE_INFO returns; DefaultParser casts each objects entry to a field name.
 * The constructor keeps the array without copying it.
 */
package proto.core;

/**
 * Describes a message's fields: field number n is stored in the field named {@code objects[n-1]}.
 */
public final class RawMessageInfo {
  public final MessageLite defaultInstance;
  public final String info;
  public final Object[] objects;

  public RawMessageInfo(MessageLite defaultInstance, String info, Object[] objects) {
    this.defaultInstance = defaultInstance;
    this.info = info;
    this.objects = objects;
  }
}
