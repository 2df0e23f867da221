/*
 * Abstract factory that turns a type, text, position and line into a Drawable2 marker.
 */
package o;

public abstract class MarkerFactory {

	public abstract Drawable2 create(String type, String text, int x, int y,
			int line, TileReader tileReader);
}
