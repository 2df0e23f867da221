/*
 * Default MarkerFactory that passes every marker request straight to Drawable2.create.
 */
package o;

public class DefaultMarkerFactory extends MarkerFactory {

	@Override
	public Drawable2 create(String type, String text, int x, int y, int line,
			TileReader tileReader) {
		return Drawable2.create(type, text, x, y, line, tileReader);
	}
}
