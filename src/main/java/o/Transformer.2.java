package o;

/**
 * It has a single abstract method, so a lambda can implement it.
 */
public interface Transformer<I, O> {

	/**
	 * transforms input to output. Also could be considered
	 * a map function, transforming a value of type I to a value of type O
	 */
	O transform(I in);

}
