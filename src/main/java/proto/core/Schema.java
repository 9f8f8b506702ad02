package proto.core;

/** Reads and writes messages of type T. */
public interface Schema<T> {
}
