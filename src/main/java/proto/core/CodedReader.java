/*
 * Declares the reading side of a tagged binary message decoder. It covers a position query and an
 * end check, a tag read, and one read per scalar encoding. Nested messages, groups and maps are
 * resolved through a Schema or map metadata together with an ExtensionRegistry, and list variants
 * handle repeated fields.
 */
package proto.core;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface CodedReader {

  int getPosition();

  float readFloat();

  int readTag();

  boolean isAtEnd();

  int readInt32();

  double readDouble();

  int readEnumValue();

  long readInt64();

  /**
   * Among the scalar reads, only readBool declares IOException.
   */
  boolean readBool() throws IOException;

  int readFixed32();

  long readFixed64();

  ByteString readBytes();

  String readString();

  String readStringBytes();

  int readUInt32();

  long readUInt64();

  int readSInt32Raw();

  long readSFixed64();

  int readSInt32();

  long readSInt64();

	/**
	 * Each list variant returns nothing and delivers its values through the caller-supplied target
	 * list.
	 */
	void readSInt64List(List<Long> target);

	void readBytesList(List<ByteString> target);

  <T> T readMessage(
      Schema<T> schema, ExtensionRegistry extensionRegistry);

  /**
   * Deprecated, like readGroupList; both take the same Schema and ExtensionRegistry arguments as
   * the message reads.
   */
  @Deprecated
  <T> T readGroup(
      Schema<T> schema, ExtensionRegistry extensionRegistry);

  <K, V> void readMap(
      Map<K, V> target, MapEntryLite.Metadata<K, V> metadata, ExtensionRegistry extensionRegistry)
      ;

  @Deprecated
  <T> void readGroupList(
      List<T> target, Schema<T> schema, ExtensionRegistry extensionRegistry)
      ;

  <T> void readMessageList(
      List<T> target, Schema<T> schema, ExtensionRegistry extensionRegistry)
      ;

  void readStringList(List<String> target);

  void readStringBytesList(List<String> target);

	void readDoubleList(List<Double> target);

	void readFloatList(List<Float> target);

	void readUInt64List(List<Long> target);

	void readInt64List(List<Long> target);

	void readInt32List(List<Integer> target);

	void readFixed64List(List<Long> target);

	void readFixed32List(List<Integer> target);

	void readBoolList(List<Boolean> target);

	void readUInt32List(List<Integer> target);

	void readEnumList(List<Integer> target);

	void readSFixed32List(List<Integer> target);

	void readSFixed64List(List<Long> target);

	void readSInt32List(List<Integer> target);
}
