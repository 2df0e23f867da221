package o;

public abstract class ByteWriter
{
	/**
	 * Writes length bytes from the array, starting at index offset.
	 */
	public abstract void write(byte[] bytes, int offset, int length);
}
