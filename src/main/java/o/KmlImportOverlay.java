/*
 * Downloads the KML or KMZ behind a network link on a background thread whenever the refreshable
 * base asks for new data, saves it as a temp file and hands it to the map importer. The layer
 * draws nothing and reports no features itself. Each refresh replaces importThread, and a running
 * download compares itself with it, so an outdated thread drops its result.
 */
package o;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.File;
import java.util.List;

public class KmlImportOverlay extends RefreshableOverlay {
  private final KmlNetworkLink match;
  /**
   * Latest started download thread; volatile so every worker sees the thread of a newer refresh
   * and stops.
   */
  private volatile Thread importThread;

  public KmlImportOverlay(KmlNetworkLink match) {
    this.match = match;
  }

  @Override
  protected void refreshData() {
    importThread = new Thread(new Runnable() {
      @Override
      public void run() {
        if (!app.NetworkUtils.INSTANCE.isOnline()) {
          return;
        }

        app.HttpResult resp = new app.HttpRequestBuilder(app.HttpMethod.GET, match.cache.getUrl())
            .execute();

        if (resp.isSuccessful()) {
          // Checked after the blocking request, since a newer refresh may have started while it
          // ran.
          if (!isCurrent()) {
            resp.close();
            return;
          }

          byte[] data = resp.body();
          // Bodies of 100 bytes or fewer are dropped, as the header read below takes the first 100
          // bytes.
          if (data == null || data.length <= 100) {
            resp.close();
            return;
          }

          String header = new String(data, 0, 100).trim().toLowerCase();
          // Text opening with an XML declaration or a kml tag is saved as .kml; anything else is
          // saved as .kmz.
          boolean isPlainXml = header.startsWith("<?xml") || header.startsWith("<kml ");
          if (!isCurrent()) {
            resp.close();
            return;
          }
          File dir = AppDirectories.INSTANCE.getDirectory(AppDirectories.Type.TEMP);
          // Named by a hash of the link's URL, so refreshes of the same link reuse the same file
          // name.
          String filename = new File(dir, HashUtils.hash(match.cache.url) + (isPlainXml ? ".kml" : ".kmz")).getAbsolutePath();
          FileUtils2.INSTANCE.write(data, new File(filename));

          app.Logger4.d("XXX", "KmlNetworkLinkItem, import start");
          MapImporter.INSTANCE.importWithParams(filename, ImportContent.DisplayType.NO, true, true, ImportContent.CenterAction.VIEW);
          app.Logger4.d("XXX", "KmlNetworkLinkItem, import end");
        }

        resp.close();
      }

      private boolean isCurrent() {
        return Thread.currentThread() == importThread;
      }
    });
    importThread.start();
  }

  @Override
  protected Cache getCache() {
    return match.cache;
  }

  @Override
  protected boolean isActive() {
    return true;
  }

  @Override
  protected void queryFeatures(List<FeatureQuery.Result> result, RectF localViewport, MapItemLayer.DrawState drawState) {
  }

  @Override
  protected void drawOnMap(Canvas canvas, app.CameraCoordinateTransform transform) {

  }

  @Override
  protected void drawViewport(Canvas canvas, int width, int height) {

  }

}
