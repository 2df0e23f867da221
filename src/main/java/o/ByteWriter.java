package o;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Big-endian binary writer for {@link SerializableBase} data; {@link ByteReader} reads back what it
 * writes. Kotlin code also names it ObjectWriter.
 */
public class ByteWriter
{
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/**
	 * Writes length bytes from the array, starting at index offset.
	 */
	public void write(byte[] bytes, int offset, int length) {
		out.write(bytes, offset, length);
	}

	public void writeByte(int value) {
		out.write(value);
	}

	/**
	 * The same as {@link #writeInt(int)}.
	 */
	public void write(int value) {
		writeInt(value);
	}

	/**
	 * The same as {@link #writeBytes(byte[])}: raw bytes, without their length.
	 */
	public void write(byte[] bytes) {
		writeBytes(bytes);
	}

	public void writeByte(byte value) {
		out.write(value);
	}

	public void writeBoolean(boolean value) {
		out.write(value ? 1 : 0);
	}

	public void writeShort(short value) {
		out.write((value >>> 8) & 0xFF);
		out.write(value & 0xFF);
	}

	public void writeInt(int value) {
		out.write((value >>> 24) & 0xFF);
		out.write((value >>> 16) & 0xFF);
		out.write((value >>> 8) & 0xFF);
		out.write(value & 0xFF);
	}

	public void writeLong(long value) {
		writeInt((int) (value >>> 32));
		writeInt((int) value);
	}

	public void writeFloat(float value) {
		writeInt(Float.floatToIntBits(value));
	}

	public void writeDouble(double value) {
		writeLong(Double.doubleToLongBits(value));
	}

	/**
	 * Raw bytes, without their length; the reader must know how many to read.
	 */
	public void writeBytes(byte[] bytes) {
		if (bytes != null) {
			out.write(bytes, 0, bytes.length);
		}
	}

	/**
	 * UTF-8 bytes behind an int length. A null string is written as an empty one.
	 */
	public void writeByteArray(byte[] bytes) {
		writeBytes(bytes);
	}

	public void writeString(String value) {
		if (value == null || value.isEmpty()) {
			writeInt(0);
			return;
		}
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		writeInt(bytes.length);
		writeBytes(bytes);
	}

	/**
	 * A count, then each string. A null list is written as an empty one.
	 */
	public void writeStringList(List<String> list) {
		int size = list == null ? 0 : list.size();
		writeInt(size);
		for (int i = 0; i < size; i++) {
			writeString(list.get(i));
		}
	}

	/**
	 * The object's version, data length and data, as {@link SerializableBase#write} does.
	 */
	public void writeStorable(SerializableBase value) {
		value.write(this);
	}

	/**
	 * A count, then each object as {@link #writeStorable}. A null list is written as an empty one.
	 */
	public void writeList(List<? extends SerializableBase> list) {
		int size = list == null ? 0 : list.size();
		writeInt(size);
		for (int i = 0; i < size; i++) {
			writeStorable(list.get(i));
		}
	}

	/** A count, then each model as its JSON text (the subscriptions of a store item's detail). */
	public void writeJsonList(List<? extends JsonModel> list) {
		int size = list == null ? 0 : list.size();
		writeInt(size);
		for (int i = 0; i < size; i++) {
			writeString(list.get(i).toJsonObject().toJson());
		}
	}

	public int size() {
		return out.size();
	}

	public void reset() {
		out.reset();
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}

	public void writeTo(OutputStream stream) throws IOException {
		out.writeTo(stream);
	}
}
