/*
 * Scrambles an int hash by multiply, rotate-left-15, multiply; overflow wraps silently.
 */
package o;

final class HashMixer
{
	static int mix(int hashCode) {
		// Murmur3 32-bit variant.
		hashCode *= 0xcc9e2d51;
		hashCode = Integer.rotateLeft(hashCode,15);
		hashCode *= 0x1b873593;
		return hashCode;
	}
}
