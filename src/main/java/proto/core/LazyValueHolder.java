package proto.core;

public class LazyValueHolder {

	static {
		ExtensionRegistry.initialize();
	}

  public volatile MessageLite value;
  public ByteString bytes;
	public volatile ByteString cachedBytes;

  /**
   * Parses {@code bytes} into the value the first time it is needed. Falls back to
   * {@code nullValue} when there are no bytes or they cannot be parsed.
   */
  public void ensureValue(MessageLite nullValue) {
    if (value != null) {
      return;
    }
    synchronized (this) {
      if (value != null) {
        return;
      }
      try {
        if (bytes != null) {
          value =
                  nullValue
                      .getParserForType()
                      .parseFrom(bytes, null);
          cachedBytes = bytes;
        } else {
          value = nullValue;
          cachedBytes = ByteString.EMPTY;
        }
      } catch (ProtoException e) {
        value = nullValue;
        cachedBytes = ByteString.EMPTY;
      }
    }
  }
}
