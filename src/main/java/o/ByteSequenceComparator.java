/*
 * Orders ByteStrings by comparing their bytes in order, so a string that is a prefix of a longer
 * one sorts first.
 */
package o;

import com.google.protobuf.ByteString;

import java.util.Comparator;

final class ByteSequenceComparator implements Comparator
{
	// compares the bytes as unsigned values, then the sizes
	@Override
	public final int compare(Object o1, Object o2) {
		final ByteString.ByteIterator i1 = new ByteSourceIterator((ByteString)o1), i2 = new ByteSourceIterator((ByteString)o2);
		int result;
		while(i1.hasNext() && i2.hasNext()) {
			// The 0xff mask makes bytes 0x80 to 0xff rank above 0x7f; for example, byte -1
			// compares as 255, not as -1.
			if((result = Integer.valueOf(i1.nextByte() & 0xff).compareTo(Integer.valueOf(i2.nextByte() & 0xff))) != 0)return result;
		}//while
		// Reached only when one string is a prefix of the other; for example, {1} against {1,2}
		// gives -1.
		return Integer.valueOf(((ByteString)o1).size()).compareTo(Integer.valueOf(((ByteString)o2).size()));
	}
}
