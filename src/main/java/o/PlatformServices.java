package o;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Platform hooks. An implementation is stored with StringParser.setServices, and getServices
 * returns null until that is done.
 */
public interface PlatformServices {

	
		int getVersion();

		ThemeVersion loadTheme(ThemeRequest request)	throws IOException, ParserConfigurationException,	SAXException;

		Bitmap decodeBitmap(InputStream open, float width,	float height, float mapScaleSize, int srcId);

		Context getContext();

		void logDebug(String tag, String msg);	
		void logInfo(String tag, String msg);	
		void logError(String tag, String msg,Exception e);
		float getDensityScale(float i, boolean d);
		
		  Bitmap scaleBitmap(final Bitmap bm, final int displaySizeX, final int displaySizeY);
		  Bitmap createBitmap();

}
