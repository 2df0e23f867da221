package o;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.dradenia.locus.core.R;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ActivityTracker;
import app.GroupTask;
import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog;

import locus.api.android.utils.exceptions.RequiredVersionMissingException;
import app.Logger4;

/**
 * This class handles Intent requests for data manipulation.
 */
public class IntentHandler {

    /**
     * Create package version object for current application context.
     *
     * @param c current context
     * @return {@link PackageVersion}
     */
    public static PackageVersion createPackageVersion(Context c) {
        android.content.pm.PackageInfo pi = DirectoryMoverPartsKt.resolve(IntentResolver.INSTANCE, c, c.getPackageName());
        return new PackageVersion(pi.packageName, pi.versionName, pi.versionCode);
    }

    /**
     * Dispatch given intent without postponing the import.
     *
     * @param host current receiver of result
     * @param r intent to dispatch
     */
    public static void handleIntentPickLocationResult(HostActivity host, Intent r) {
        // handle request
        write(host, r, false);
    }

    /**
     * Add package name of this app to the intent and dispatch it.
     *
     * @param host  current receiver of result
     * @param r intent to dispatch
     * @param anywayPostpone should be done postpone import?
     */
    public static void write(HostActivity host, Intent r, boolean anywayPostpone) {
        // add local (from this app) package name
        r.putExtra("INTENT_EXTRA_PACKAGE_NAME", host.getPackageName());

        // send request
        IntentDispatcher.INSTANCE.dispatch(host, r, null, anywayPostpone);
    }

    /**
     * Start activity for result and add package name of this app.
     *
     * @param host   host activity for result
     * @param r      intent to start
     * @param reqCode request code
     */
    public static void startActivityForResult(HostActivity host, Intent r, int reqCode) {
        // add local (from this app) package name
        r.putExtra("INTENT_EXTRA_PACKAGE_NAME", host.getPackageName());

        // send request
        host.startActivityForResult(r, reqCode);
    }

    /**
     * Static method that handles incoming request.
     *
     * @param r incoming request
     * @return {@code true} if request was handled, {@code false} otherwise
     */
    public static boolean handleRequest(Intent r) {
        // get MapScreen
        HostActivity transform = ActivityTracker.INSTANCE.getMainActivity();

        // get Intent action
        String act = r.getAction();
        // A switch on a null String throws NullPointerException, so a missing action is mapped to
        // the empty string and falls to default.
        if (act == null) {
            act = "";
        }
        Logger4.d("handleRequestDirect(" + r + "), act: " + act);

        // handle intent as we need
        switch (act) {
            case "locus.api.android.ACTION_ADD_NEW_WMS_MAP":
                String wmsUrl = r.getStringExtra("INTENT_EXTRA_ADD_NEW_WMS_MAP_URL");
                WmsMaps.read(transform, wmsUrl);
                break;

            case "locus.api.android.ACTION_DISPLAY_DATA": {
                write(transform, r);
            }
            break;

            case "locus.api.android.ACTION_DISPLAY_POINT_SCREEN": {
                // get waypoint
                long waypointId = r.getLongExtra("INTENT_EXTRA_ITEM_ID", -1);
                Track p = MapItemRegistry.findTrack(waypointId);

                if (p == null) {
                    Contact.INSTANCE.toastWarning("E: Unable to locate waypoint with ID:" + waypointId);
                    Logger4.d("LocusApiTools", "handleRequestDirect(" + r + "), " +
                            "unable to locate waypoint with ID:" + waypointId);
                    return true;
                }

                // display screen
                // the build has no point screen of the map: the point is shown on the map
                app.LinkHandler.INSTANCE.showPoint(p.getName(), p.getLocation(), true);
            }
            break;

            case "locus.api.android.ACTION_DISPLAY_STORE_ITEM": {
                // check if we have ID parameter
                if (!r.hasExtra("INTENT_EXTRA_ITEM_ID")) {
                    Logger4.d("LocusApiTools", "handleRequestDirect(" + r + "), " +
                            "missing ITEM_ID parameter");
                    Contact.INSTANCE.toast("locus.api.android.ACTION_DISPLAY_STORE_ITEM, " +
                            "missing INTENT_EXTRA_ITEM_ID parameter");
                    return true;
                }

                // get ID value
                long itemId = r.getLongExtra("INTENT_EXTRA_ITEM_ID", 0);

                // display store item (the build's store opens no item by its ID: the store opens)
                transform.startActivity(new Intent(transform, app.StoreActivity.class));
            }
            break;

            case "locus.api.android.ACTION_PICK_LOCATION":
                handlePickLocation(r);
                break;

            case "locus.api.android.ACTION_GUIDING_START":
            case "locus.api.android.ACTION_NAVIGATION_START": {
                Track p = null;

                // check for point intent
                if (r.hasExtra("INTENT_EXTRA_LATITUDE")
                        && r.hasExtra("INTENT_EXTRA_LONGITUDE")) {

                    String name = null;
                    if (r.hasExtra("INTENT_EXTRA_NAME")) {
                        name = r.getStringExtra("INTENT_EXTRA_NAME");
                    }
                    TrackPoint loc = new TrackPoint();
                    loc.setLatitude(r.getDoubleExtra("INTENT_EXTRA_LATITUDE", 0.0));
                    loc.setLongitude(r.getDoubleExtra("INTENT_EXTRA_LONGITUDE", 0.0));
                    p = new Track(name, loc);

                } else if (r.hasExtra("INTENT_EXTRA_ADDRESS_TEXT")) {
                    // get address text
                    String addressText = r.getStringExtra("INTENT_EXTRA_ADDRESS_TEXT");
                    final ActionRequests.Request ra = new ActionRequests.Request(20230);
                    ra.setRequestCode(10101);
                    ra.read(addressText);
                    final HostActivity m = ActivityTracker.INSTANCE.getMainActivity();
                    // The address lookup finishes the request on its own, so the method returns
                    // before the null check and the navigation start below.
                    Address.INSTANCE.read(m, ra);
                    return true;
                } else if (r.hasExtra("INTENT_EXTRA_ITEM_ID")) {
                    long itemId = r.getLongExtra("INTENT_EXTRA_ITEM_ID", -1);
                    p = MapItemRegistry.findTrack(itemId);
                } else {
                    try {
                        // the call may throw this checked exception without declaring it
                        if (false) {
                            // This branch never runs. It only makes the catch clause below legal
                            // for a checked exception the call does not declare.
                            throw (RequiredVersionMissingException) null;
                        }
                        p = PointIntents.INSTANCE.write(transform, r);
                    } catch (RequiredVersionMissingException e) {
                        e.printStackTrace();
                    }
                }

                if (p == null) {
                    Contact.INSTANCE.toast("Incorrect INTENT");
                    return true;
                }

                if (act.equals("locus.api.android.ACTION_NAVIGATION_START")) {
                    NavigationStarter.INSTANCE.write(transform,
                            10108,
                            p.getId(),
                            p.getLocation());

                } else {
                    // Guiding treats any ID of 0 or below as undefined. Pack loading only treats
                    // -1 that way.
                    if (p.getId() <= 0)
                        PointUtils.read(p);
                    Guidance.startToPoint(p, null, false);
                }
            }
            break;

            // Only unknown actions return false. Every handled action returns true, even when it
            // fails and shows an error instead.
            default:
                return false;
        }
        return true;
    }

    /**
     * Let user pick a location and send it back.
     *
     * @param r original request
     */
    private static void handlePickLocation(final Intent r) {
        // check if any app can receive the result
        if (!IntentDispatcher.INSTANCE.isHandlerAvailable(ContextHolder.INSTANCE.get(),
                "locus.api.android.ACTION_RECEIVE_LOCATION")) {
            Logger4.d("LocusApiTools", "handleIntentPickLocation(" + r + "), " +
                    "no app, that can handle result!");
            return;
        }

        // pick location dialog
        final Activity host = ActivityTracker.getCurrent();
        Address.write(host, host.getString(R.string.location),
                -1, false, new Address.Callback() {
                    @Override
                    public void onLocationPicked(Track p) {
                        Intent intent = new Intent("locus.api.android.ACTION_RECEIVE_LOCATION");
                        PointIntents.INSTANCE.write(intent, p);
                        host.startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                        // A cancel still sends ACTION_RECEIVE_LOCATION, just without point extras,
                        // so the caller always gets a reply.
                        Intent intent = new Intent("locus.api.android.ACTION_RECEIVE_LOCATION");
                        host.startActivity(intent);
                    }
                });
    }

    /**
     * Process tracks and points attached to the intent in a task shown as dialog.
     *
     * @param host  host activity
     * @param r intent with data
     */
    private static void write(final HostActivity host, final Intent r) {
        WorkerTaskDialog group = new WorkerTaskDialog();
        group.setTask(new GroupTask() {
            @Override
            public void onExtract(TaskRunner handler) {
                // try to process data
                try {
                    // handle tracks
                    IntentHandler.handleTracks(host, r, false);

                    // handle points
                    IntentHandler.handlePoints(host, r, false);

                    // remove all intent arguments, so they are not processed anymore
                    r.removeExtra("INTENT_EXTRA_POINTS_DATA");
                    r.removeExtra("INTENT_EXTRA_POINTS_DATA_ARRAY");
                    r.removeExtra("INTENT_EXTRA_POINTS_FILE_PATH");
                    r.removeExtra("INTENT_EXTRA_POINTS_FILE_URI");
                    r.removeExtra("INTENT_EXTRA_TRACKS_SINGLE");
                    r.removeExtra("INTENT_EXTRA_TRACKS_MULTI");
                } catch (Exception e) {
                    Logger4.e(e, "handleIntentData(" + host + ", " + r + ")");
                }
            }

            @Override
            public void onComplete() {
                // data processed, notify data manager
                AppContext.measureState().onNewIntent();
            }
        });

        host.showDialog(group, "DIALOG_TAG_LOCUS_API_HANDLER");
    }

    /**
     * Manages points received using Intent.
     * Compatible with packeted data in PackPoints.
     *
     * @param host   host activity for dialogs and result
     * @param r intent with data
     * @param anywayPostpone should be done postpone import?
     */
    public static void handlePoints(HostActivity host, Intent r, boolean anywayPostpone) {
        // disallow interruption of processing from other threads
        synchronized (IntentHandler.class) {
            // consider Intent data
            boolean toImport = r.getBooleanExtra("INTENT_EXTRA_CALL_IMPORT", false);
            boolean zoom = r.getBooleanExtra("INTENT_EXTRA_CENTER_ON_DATA", false);

            // at first read PackPoints array
            List<PackPoints> arr = read(r);
            // Files are read only when the intent carries no packed points inline. Inline data
            // wins when both are present.
            if (arr.size() == 0) {

                // read file that should provide us with data to import
                if (r.hasExtra("INTENT_EXTRA_POINTS_FILE_PATH") ||
                        r.hasExtra("INTENT_EXTRA_POINTS_FILE_URI")) {

                    arr = PointFileReader.INSTANCE.readPoints(host, r);
                }
            }

            if (arr.size() == 0) {
                return;
            }

            // prepare loaded waypoints
            read(arr);

            // if importing is forced
            if (anywayPostpone ? false : toImport) {
                // create list for waypoints
                List<Track> iList = new ArrayList<>();
                int len = arr.size();
                for (int i = 0; i < len; i++) {
                    String name = arr.get(i).getName();
                    // keep in mind that we already sent data
                    MapItemRegistry.INSTANCE.remove(packName(name));

                    // get style from current data point
                    PackPoints pp = arr.get(i);
                    GeoDataStyle style = style(pp);

                    // get and correct waypoints
                    Track[] tracks = pp.getTracks();
                    if (tracks.length == 0) {
                        Logger4.w("LocusApiTools", "no waypoints in PackPoints - " + name);
                    } else {
                        for (Track w : tracks) {
                            // set style
                            if (style != null) {
                                w.setStyle(style);
                            }
                            // add waypoint
                            iList.add(w);
                        }
                    }
                }

                // import waypoints
                if (host != null && iList.size() > 0) {
                    // The importer runs on the UI thread. Without a host, or with no waypoints at
                    // all, nothing is imported and only a warning is logged.
                    host.runOnUiThread(() -> handleWaypoints(host, iList));
                } else {
                    Logger4.w("LocusApiTools", "no points in Intent data to import");
                }
                return;
            }

            // add all points
            BoundingBox ciInfo = new BoundingBox(0);
            int ptCounter = 0;
            for (int i = 0; i < arr.size(); i++) {
                PackPoints pp = arr.get(i);
                // count waypoints and add them to bounding box
                ptCounter += pp.getTracks().length;
                write(pp, ciInfo);
            }

            // if we should zoom to all points
            if (zoom && ptCounter > 0) {
                // The zoom is posted to the main looper because this method may run on a worker
                // thread. It uses the area when one exists, and otherwise the collected points.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (ciInfo.hasArea()) {
                        MapNavigator.zoomTo(ciInfo);
                    } else if (ciInfo.count() > 0) {
                        MapNavigator.zoomTo(ciInfo);
                    }
                });
            }
        }
    }

    static void handleWaypoints(HostActivity host, List<Track> loadedData) {
        // pass data to importer
        DataImporter.INSTANCE.importPoints(host, loadedData);
    }

    /**
     * Read information about PackPoints elements.
     *
     * @param r intent with data
     * @return list of attached packed waypoints
     */
    private static List<PackPoints> read(Intent r) {
        if (r == null) {
            return new ArrayList<>();
        }

        // list stays null until a source is found, but callers always get a list, empty when
        // nothing is attached. Array items come first, and the single pack is appended after them.
        List<PackPoints> list = null;

        // set array
        if (r.hasExtra("INTENT_EXTRA_POINTS_DATA_ARRAY")) {
            byte[] data = r.getByteArrayExtra("INTENT_EXTRA_POINTS_DATA_ARRAY");
            list = Element.Companion.read(PackPoints.class, data);
        }

        // set single data point
        if (r.hasExtra("INTENT_EXTRA_POINTS_DATA")) {
            // create main list if not exist
            if (list == null) {
                list = new ArrayList<>();
            }

            // add single item
            byte[] data = r.getByteArrayExtra("INTENT_EXTRA_POINTS_DATA");
            PackPoints pp = new PackPoints();
            pp.read(data);
            list.add(pp);
        }

        // create empty list if no data are available
        if (list == null) {
            return new ArrayList<>();
        } else {
            return list;
        }
    }

    /**
     * Get name of layer for imported pack of waypoints.
     *
     * @param wpName name of pack
     * @return name of layer
     */
    private static String packName(String wpName) {
        // Packs and tracks use different prefixes, so a pack and a track with the same name get
        // separate keys.
        return "LOCUS_API_PACK_WAYPOINTS_" + wpName;
    }

    /**
     * Get style to be used to new pack.
     *
     * @param data data to be inserted
     * @return data style
     */
    private static GeoDataStyle style(PackPoints data) {
        // read data style
        Bitmap bmp = data.read();
        // A pack bitmap takes precedence over the pack's own style.
        if (bmp != null) {
            return GeoDataStyleFactory.INSTANCE.styleFromBitmap(bmp, false);
        } else {
            return data.getStyle();
        }
    }

    /**
     * Check and correct waypoints in list.
     *
     * @param arr array to be checked
     */
    private static void read(List<PackPoints> arr) {
        // go through all data
        int len = arr.size();
        for (int i = 0; i < len; i++) {
            PackPoints pp = arr.get(i);
            // go through all waypoints
            for (Track p : pp.getTracks()) {
                // waypoint has no defined ID
                if (p.getId() == -1) {
                    PointUtils.read(p);
                }

                CoursePointUtils.read((EntryBuilder) p, (byte) 51);

                // if waypoint has enabled details
                if (p.getDetails() != null && p.getDetails().isEnabled()) {
                    // WaypointHelper.prepare: no file holds it (o/WaypointHelper.java is another
                    // version's); the details come whole from DetailsProvider

                    DetailsUpdater.update(p,
                            DetailsProvider.INSTANCE.forPoint(p).getValue());
                } else {
                    // for all other details have to be disabled
                    p.setDetails((TrackDetails) null);
                }
            }
        }
    }

    /**
     * Import single data given by PackPoints class.
     *
     * @param pp  data to be imported
     * @param bci {@link BoundingBox} for all imported waypoints
     */
    private static void write(PackPoints pp, BoundingBox bci) {
        // at first create new layer helper for all points
        String name = pp.getName();
        ClusterOverlay layerHelper;
        GeoDataStyle style = style(pp);
        // Without a pack style the layer is created with the MapLayer default.
        if (style != null) {
            layerHelper = new ClusterOverlay(style);
        } else {
            layerHelper = new ClusterOverlay();
        }

        // get all waypoints from PackPoints
        Track[] wpArr = pp.getTracks();

        // go through all loaded waypoints
        for (Track link : wpArr) {
            // add item to layer helper
            layerHelper.addTrack(link);

            // add location to bounding box
            bci.addPoint(link.getLocation().getLongitude(),
                    link.getLocation().getLatitude());
        }

        // register layer
        MapItemRegistry.INSTANCE.put(packName(name), layerHelper);
    }

    /**
     * Manage incoming tracks.
     *
     * @param host  host activity for important data
     * @param r intent with data
     * @param anywayPostpone should be done postpone import?
     */
    public static void handleTracks(HostActivity host, Intent r, boolean anywayPostpone) {
        synchronized (IntentHandler.class) {
            boolean toImport = r.getBooleanExtra("INTENT_EXTRA_CALL_IMPORT", false);
            boolean zoom = r.getBooleanExtra("INTENT_EXTRA_CENTER_ON_DATA", false);
            boolean toGuiding = r.getBooleanExtra("INTENT_EXTRA_START_NAVIGATION", false);

            // read all tracks
            List<Track2> arr = new ArrayList<>();
            // Only one track source is read. SINGLE wins over MULTI, which wins over FILE_URI.
            if (r.hasExtra("INTENT_EXTRA_TRACKS_SINGLE")) {
                Track2 t = new Track2();
                t.read(r.getByteArrayExtra("INTENT_EXTRA_TRACKS_SINGLE"));
                arr.add(t);
            } else if (r.hasExtra("INTENT_EXTRA_TRACKS_MULTI")) {
                arr.addAll(Element.Companion.read(Track2.class,
                        r.getByteArrayExtra("INTENT_EXTRA_TRACKS_MULTI")));
            } else if (r.hasExtra("INTENT_EXTRA_TRACKS_FILE_URI")) {
                arr.addAll(TrackFileReader.INSTANCE.readTracks(host, r));
            }
            Logger4.d("handleTrack(), tracks: " + arr.size());

            // return if no tracks are defined
            if (arr.size() == 0) {
                return;
            }

            // import single track
            if (arr.size() == 1) {
                TrackResult res = write(arr.get(0));
                if (res == null || res.track == null) {
                    return;
                }

                // process track
                if (res.track.getPoints().size() > 0) {
                    // As with points, anywayPostpone overrides the import flag, and the track is
                    // displayed instead of imported.
                    if (!(anywayPostpone ? false : toImport)) {
                        MapItemRegistry.INSTANCE.put(trackName(res.track.getName()),
                                new TrackMarksLayer(res.track, true));

                        // display track
                        if (zoom) {
                            MapNavigator.zoomTo(res.bounds);
                        }

                        // start guidance along track
                        if (res.hasFocus || toGuiding) {
                            Guidance.startOnRoute(
                                    new Camera(res.track).create(),
                                    null, true);
                        }
                    } else {
                        // import track
                        ArrayList<Track2> l = new ArrayList<>();
                        l.add(res.track);
                        DataImporter.INSTANCE.importTracks(host, l);
                    }
                } else {
                    Logger4.d("LocusApiTools", "handleTrack(), empty track:" + res.track);
                }

                // import multiple tracks
            } else {
                List<Track2> toImportList = new ArrayList<>();
                BoundingBox bounds = new BoundingBox(0);
                for (Track2 tr : arr) {
                    TrackResult res = write(tr);
                    if (res == null || res.track == null) {
                        // A null result skips only this track, so later tracks, the batch import
                        // and the zoom are still handled.
                        continue;
                    }

                    // process track
                    if (res.track.getPoints().size() > 0) {
                        toImportList.add(res.track);
                        if (!toImport) {
                            // add track area to bounds
                            RectF iRect = res.bounds.toRectF();
                            // Two opposite corners of each track rectangle are enough to grow the
                            // combined bounds.
                            bounds.addPoint(iRect.left, iRect.top);
                            bounds.addPoint(iRect.right, iRect.bottom);

                            // add track to data manager
                            MapItemRegistry.INSTANCE.put(trackName(res.track.getName()),
                                    new TrackMarksLayer(res.track, true));

                            // start guidance along track
                            if (res.hasFocus || toGuiding) {
                                Guidance.startOnRoute(
                                        new Camera(res.track).create(),
                                        null, true);
                            }
                        }
                    } else {
                        Logger4.d("LocusApiTools", "handleTrack(), empty track:" + res);
                    }
                }

                // With anywayPostpone the batch is neither imported nor zoomed, whatever the
                // intent flags say.
                if (!anywayPostpone) {
                    // handle all records
                    if (toImport && host != null) {
                        DataImporter.INSTANCE.importTracks(host, toImportList);
                    } else if (zoom) {
                        MapNavigator.zoomTo(bounds);
                    }
                }
            }
        }
    }

    /**
     * Prepare track name for data import.
     *
     * @param trackName base name of track
     * @return modified full track name
     */
    private static String trackName(String trackName) {
        return "LOCUS_API_TRACK_" + trackName;
    }

    /**
     * Prepare track data for import.
     *
     * @param t added track
     * @return result object with bounds, track and focus flag
     */
    private static TrackResult write(Track2 t) {
        if (t == null) {
            return null;
        }

        // track has no defined ID
        if (t.getId() < 0) {
            TrackIds.assign(t);
        }

        // set default style if missing
        if (t.getStyle() == null) {
            t.setStyle(TrackStyles.INSTANCE.normal(1f));
        }

        // get track bounds
        BoundingBox bounds = new BoundingBox(0);
        for (Location2 l : t.getPoints()) {
            bounds.addPoint(l.getLongitude(),
                    l.getLatitude());
        }
        TrackSettings.INSTANCE.apply(t);
        // check if same track is currently recorded
        boolean hasFocus = false;
        TrackRecordSession ex = RecordingController.INSTANCE.getSession();
        // If a track with the same name is being recorded, the recording stops and the incoming
        // track gets focus, which starts guidance in handleTracks.
        if (ex != null && ex.getTrack()
                .getName().equals(t.getName())) {
            // stop recorded track and remember that new one
            // should have focus
            RecordingController.INSTANCE.stop(ContextHolder.INSTANCE.get(), RecordingController.SaveMode.PROFILE, ButtonType.INTENT);
            hasFocus = true;
        }

        // prepare result
        if (t.getPoints().size() > 0) {
            TrackResult res = new TrackResult();
            res.track = t;
            res.bounds = bounds;
            res.hasFocus = hasFocus;
            return res;
        } else {
            Logger4.d("LocusApiTools", "getTrackObject(), empty track:" + t);
            return null;
        }
    }

    /**
     * Check incoming raw extras and manage them
     * if they are matching.
     *
     * @param extraData implicit Intent raw extras
     */
    public static void manageIntentExtra(byte[] extraData) {

        // check for null
        if (extraData == null || extraData.length == 0) {
            return;
        }

        // Version 1 layout: int 1, int point count, then per point an int image size, the image
        // bytes, UTF name, UTF track, UTF style id, double latitude and double longitude. Version
        // 2 layout: int 2, UTF data name, int layer count, then per layer an int image size, the
        // image bytes and an int point count. Each point is a UTF name, UTF track, UTF type,
        // double latitude and double longitude. Any other version is ignored without a log entry.
        try {
            // handle incoming data
            ByteArrayInputStream in = new ByteArrayInputStream(extraData);
            DataInputStream dIn = new DataInputStream(in);

            // get version of interface
            int version = dIn.readInt();

            // simple import, just do it
            if (version == 1) {
                // get number of waypoints
                int itemSize = dIn.readInt();

                // create waypoint list
                ArrayList<Track> tList = new ArrayList<>();

                // read all points
                for (int i = 0; i < itemSize; i++) {
                    // get image
                    int byteSize = readSize(dIn, in);
                    byte[] imgData = new byte[byteSize];
                    dIn.read(imgData);

                    // get name
                    String name = dIn.readUTF();
                    String track = dIn.readUTF();

                    // get type of image
                    String iId = dIn.readUTF();

                    // get latitude & longitude
                    double lat = dIn.readDouble();
                    double lon = dIn.readDouble();
                    TrackPoint loc = new TrackPoint();
                    loc.setLatitude(lat);
                    loc.setLongitude(lon);

                    // create waypoint
                    Track point = new Track(name, loc);
                    CoursePointUtils.read((EntryBuilder) point, (byte) 51);
                    point.setString(30, track);
                    PointUtils.setLocation(point, loc, true, false);
                    // set image
                    if (imgData.length != 0) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                        point.setStyle(GeoDataStyleFactory.INSTANCE.styleFromBitmap(bmp, false));
                    }
                    // set style id
                    if (iId.length() > 0) {
                        point.setString(20, iId);
                    }
                    // add only points whose coordinates are not both zero
                    if (point.getLocation().getLatitude() != 0.0
                            || point.getLocation().getLongitude() != 0.0) {
                        PointUtils.prepareForImport(point);
                        // add point
                        tList.add(point);
                    }
                }
                // create package
                ClusterOverlay data = new ClusterOverlay();
                data.addTracks(tList);
                // set to data manager and let it manage rest
                MapItemRegistry.INSTANCE.put("intent:", data);

            } else if (version == 2) {
                // get name
                String dataName = dIn.readUTF();
                // get items
                int itemsSize = readSize(dIn, in);
                TrackPoint[] locArr = new TrackPoint[itemsSize];

                // create local list with all layers
                OverlayGroup gl = new OverlayGroup();
                for (int j = 0; j < itemsSize; j++) {

                    // read image
                    int byteSize = readSize(dIn, in);
                    byte[] imgData = new byte[byteSize];
                    dIn.read(imgData);

                    // create list with items in layer
                    int itemSize = dIn.readInt();
                    ArrayList<Track> tList = new ArrayList<>();

                    // read all points
                    double mLat = 0.0;
                    double mLon = 0.0;
                    int dataCount = 0;
                    for (int i = 0; i < itemSize; i++) {
                        // get name
                        String name = dIn.readUTF();
                        String track = dIn.readUTF();
                        // get type
                        String type = dIn.readUTF();
                        // get latitude & longitude
                        double lat = dIn.readDouble();
                        double lon = dIn.readDouble();
                        // add item to mean value
                        if ((lat != 0.0) || (lon != 0.0)) {
                            mLat += lat;
                            mLon += lon;
                            dataCount++;
                        } else {
                            // if coordinates are both zero, ignore this point
                            continue;
                        }

                        // create waypoint
                        TrackPoint loc = new TrackPoint(lat, lon);
                        loc.setName(ResourceUtils.getString(R.string.point));
                        Track p = new Track(name, loc);
                        CoursePointUtils.read((EntryBuilder) p, (byte) 51);
                        p.setString(30, track);
                        if (type.length() > 0) {
                            p.setString(20, type);
                        }
                        PointUtils.setLocation(p, loc, true, false);
                        // add point
                        tList.add(p);
                    }

                    // set mean coordinates of layer
                    TrackPoint loc = new TrackPoint();
                    loc.setName(ResourceUtils.getString(R.string.point));
                    loc.setLatitude(mLat / (double) dataCount);
                    loc.setLongitude(mLon / (double) dataCount);
                    // locArr is indexed by layer position j, the same index used as the layer key
                    // in gl, so both stay aligned.
                    locArr[j] = loc;

                    // create layer
                    ClusterOverlay hl;
                    if (byteSize != 0) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, byteSize);
                        hl = new ClusterOverlay(GeoDataStyleFactory.INSTANCE.styleFromBitmap(bmp, false));
                    } else {
                        hl = new ClusterOverlay();
                    }
                    hl.addTracks(tList);

                    // add layer to group
                    gl.addChild(String.valueOf(j), hl);
                }

                // register group of layers
                MapItemRegistry.INSTANCE.put("intent:" + dataName, gl);

                // the layers' centres (locArr) are the group's: the group is the data on the map
            }
        } catch (Exception e) {
            // Any read error drops the whole payload. Nothing reaches the data manager, because
            // setTrackList and the layer registration only run after every record has been read.
            Logger4.e(e, "LocusApiTools", "manageIntentExtra(), data:"
                    + Arrays.toString(extraData));
        }
    }

    /**
     * Read a size value and check that it does not exceed the remaining data.
     *
     * @param dIn data stream to read from
     * @param in  underlying input with remaining data
     * @return size value
     */
    private static int readSize(DataInputStream dIn, ByteArrayInputStream in) throws IOException {
        int size = dIn.readInt();
        // The size is checked against the bytes still unread, so a corrupt length cannot force a
        // large allocation. For example, with 10 bytes left a size of 12 throws IOException, and
        // manageIntentExtra's catch then drops the whole payload.
        if (size < 0 || size > in.available()) {
            throw new IOException("Invalid size: " + size);
        }
        return size;
    }

    /**
     * Helper for temporary data while processing a track.
     */
    static class TrackResult {

        // does track catch application focus?
        public boolean hasFocus;

        // instance of track
        public Track2 track;

        // track bounds
        public BoundingBox bounds;

        /**
         * The private constructor means only this class creates results.
         */
        private TrackResult() {}
    }
}
