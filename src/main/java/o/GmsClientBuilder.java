/*
 * Builder that only passes its ChartRenderer argument to ClientBuilderBase.
 */
package o;

public class GmsClientBuilder extends ClientBuilderBase {

	public GmsClientBuilder(ChartRenderer c) {
		super(c);
	}
}
