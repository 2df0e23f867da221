package o;

public final class Equality
     extends BaseUtils
{

	/**
	 * Returns {@code true} if the provided references are equal and
	 * {@code false} otherwise.
	 */
	public static boolean equal(Object a, Object b) {
		// Null equals only null; otherwise a's equals method decides.
		return(a == b) ||
		     (a == null
		           ? false
		           : a.equals(b)
		     );
	}

}
