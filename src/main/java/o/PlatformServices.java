/*
 * Platform hooks that the map code calls through the instance held in StringParser. They cover
 * display density, render-theme loading, bitmap decoding and creation, the Android Context, and
 * tagged debug, warning and error logging. Theme loading passes on IO, parser-configuration and
 * SAX failures.
 */
package o;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.rendertheme.rule.RenderThemeFuture;
import org.xml.sax.SAXException;

public interface PlatformServices {

	
		int densityDpi();

		RenderThemeFuture loadThemeVersion(XmlRenderTheme theme)	throws IOException, ParserConfigurationException,	SAXException;

		Bitmap decodeBitmap(InputStream open, float width,	float height, float mapScaleSize, int srcId);

		Context context();

		void logDebug(String tag, String msg);	
		void logWarn(String tag, String msg);	
		void logError(String tag, String msg,Exception e);
		float scaleFactor(float i, boolean d);
		
		  Bitmap ensureBitmap(final Bitmap bm, final int displaySizeX, final int displaySizeY);
		  Bitmap createEmptyTile();

}
