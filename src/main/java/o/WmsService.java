package o;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import app.Logger4;

/**
 * Class that fully defines WMS service, including service
 * description and it's capabilities. Here are also available
 * common functions (such as GetFeatureInfo, handling
 * service from UI) available.
 */
public class WmsService extends CapabilitiesDocument {

    /**
     * List of known WMS versions.
     */
    public enum WmsVersion {
        V_1_1_0,
        V_1_1_1,
        V_1_3_0,
        UNKNOWN
    }

    /**
     * Provider version.
     */
    protected String version = "1.3.0";

    /**
     * Service description.
     */
    private WmsServiceInfo serviceHandler;

    /**
     * Provider capabilities.
     */
    protected CapabilityHandler capabilityHandler;

    // params
    protected WmsCrs currentCrs = null;
    protected WmsImageParams imageParams = null;

    /**
     * List of enabled layers for querying.
     */
    protected String[] queryLayers;

    /**
     * Name given to the service by the user, empty for the title of the service.
     */
    private String customName = "";

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    /**
     * Address the relative addresses of the document (OnlineResource) are joined to.
     */
    public String getBaseUrl() {
        return getRawServiceUrl();
    }

    /**
     * Address of an OnlineResource element (its xlink:href), {@code null} if it names none.
     */
    public static String getHref(Node node) {
        return node.attributeValue("href", null, true);
    }

    /**
     * Maps of the service are asked with a transparent background (as GetFeatureInfo asks them),
     * so they can be drawn over other maps.
     */
    public boolean isTransparent() {
        return true;
    }

    /**
     * The request of a map image at the address of {@code builder}, with the user's credentials
     * if the service needs them.
     */
    public okhttp3.Request buildUrl(okhttp3.HttpUrl.Builder builder) {
        okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(builder.build());
        if (!getUserName().isEmpty()) {
            request.header("Authorization", okhttp3.Credentials.basic(getUserName(), getUserPassword()));
        }
        return request.build();
    }

    /**
     * Main constructor which initialize WmsProvider from URL.
     *
     * @param url url to GetCapabilities XML
     * @throws java.io.InvalidObjectException
     */
    public WmsService(String url) throws java.io.InvalidObjectException {
        load(url);
    }

    /**
     * Create a provider from binary data, as it is the case of previously
     * saved providers.
     *
     * @param data       binary data
     * @param serviceUrl service URL
     * @param folderId   folder ID
     */
    public WmsService(byte[] data, String serviceUrl, String folderId)
            throws java.io.InvalidObjectException, java.lang.IllegalAccessException, java.lang.NoSuchFieldException {
        load(data, serviceUrl, folderId);
    }

    @Override
    public com.dradenia.locus.maps.services.Type getType() {
        return com.dradenia.locus.maps.services.Type.WMS;
    }

    @Override
    public String getName() {
        if (!getCustomName().isEmpty()){
            return getCustomName();
        } else {
            return serviceHandler.getTitle();
        }
    }

    public WmsVersion getVersion() {
        switch (version) {
            case "1.1.0":
                return WmsVersion.V_1_1_0;
            case "1.1.1":
                return WmsVersion.V_1_1_1;
            case "1.3.0":
                return WmsVersion.V_1_3_0;
            default:
                return WmsVersion.UNKNOWN;
        }
    }

    @Override
    public boolean parse(byte[] data) {
        try {
            // prepare parser
            Node r = new Node(data);
            r.addNamespace("wms");

            // start parsing
            r.parse(new Node.NodeHandler() {
                @Override
                public boolean onStartTag(Node rChild, String tag) {

                    if (tag.equalsIgnoreCase("WMS_Capabilities")
                            || tag.equalsIgnoreCase("WMT_MS_Capabilities")) {
                        // parse version
                        version = rChild.attribute("version");

                    } else if (tag.equalsIgnoreCase("Service")) {
                        serviceHandler = new WmsServiceInfo(WmsService.this);
                        serviceHandler.parse(rChild);
                    } else if (tag.equalsIgnoreCase("Capability")) {
                        capabilityHandler = new CapabilityHandler(WmsService.this);
                        capabilityHandler.parse(rChild);
                    }

                    return true;
                }

                @Override
                public boolean onEndTag(Node r, String tag) {
                    return !tag.equalsIgnoreCase("WMS_Capabilities")
                            && !tag.equalsIgnoreCase("WMT_MS_Capabilities");
                }

                @Override
                public void onFinish(boolean success) {
                }
            });

            // check if capabilities was loaded fine
            if (serviceHandler == null) {
                addError("WmsProvider", "Service");
                return false;
            }
            if (!serviceHandler.isValid()) {
                return false;
            }
            if (capabilityHandler == null) {
                addError("WmsProvider", "Capability");
                return false;
            }
            if (!capabilityHandler.isValid()) {
                return false;
            }

            // the service is reached at its GetCapabilities address (its id, CapabilitiesDocument.id)
            setRawServiceUrl(capabilityHandler.request.capabilitiesRequest.getUrl());

            // do rest of initialization after loading of provider
            return initialize();

        } catch (Exception e) {
            Logger4.e(e, "parseProvider(" + data + ")");
        }
        return false;
    }

    protected boolean loadProviderFromBinary(File file) {
        if (!file.exists() || file.length() == 0) {
            return false;
        }

        try {
            ByteReader dv = new ByteReader(FileUtils2.INSTANCE.readBytes(file));
            int readerVersion = dv.readInt();

            // basic variables
            version = dv.readString();
            serviceHandler = new WmsServiceInfo(this);
            serviceHandler.read(dv);
            capabilityHandler = new CapabilityHandler(this);
            capabilityHandler.read(dv);

            // stored credentials
            if (readerVersion >= 2) {
                String encryptedUsername = dv.readString();
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                long elapsedRealtime = android.os.SystemClock.elapsedRealtime();
                setUserName(AesCrypto.decryptString(encryptedUsername,
                        (byte[]) ((Class<?>) ClassLookup.find(5
                        - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                        (char) (1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                        TextUtils.indexOf("", "", 0) + 261)).getField("initViewTreeOwners").get(null)));

                setUserPassword(AesCrypto.decryptString(dv.readString(),
                        (byte[]) ((Class<?>) ClassLookup.find((ViewConfiguration.getLongPressTimeout()
                        >> 16) + 4, (char) (KeyEvent.getMaxKeyCode() >> 16),
                        260 - TextUtils.lastIndexOf("", '0', 0, 0))).getField("initViewTreeOwners").get(null)));
            }

            // define custom name
            if (readerVersion >= 3) {
                setCustomName(dv.readString());
            }

            // initialize everything
            return initialize();

        } catch (Exception e) {
            Logger4.e(e, "WmsProvider", "loadProviderFromBinary");
        }
        return false;
    }

    protected boolean saveProviderToBinary(File file) {
        try {
            // open data
            ByteWriter bw = new ByteWriter();

            // save format version
            bw.writeInt(3);

            // save version
            bw.writeString(version);

            // save basic definitions
            serviceHandler.write(bw);
            capabilityHandler.write(bw);

            // save credentials
            String username = getUserName();
            bw.writeString(AesCrypto.encryptString(username,
                    (byte[]) ((Class<?>) ClassLookup.find(3
                    - android.os.Process.getGidForName(""), (char) TextUtils.getOffsetBefore("", 0),
                    (ViewConfiguration.getKeyRepeatDelay() >> 16) + 261)).getField("initViewTreeOwners").get(null)));

            String password = getUserPassword();
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            float minVolume = AudioTrack.getMinVolume();
            bw.writeString(AesCrypto.encryptString(password,
                    (byte[]) ((Class<?>) ClassLookup.find(5
                    - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                    (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), -16776955 - Color.rgb(0, 0, 0)))
                    .getField("initViewTreeOwners").get(null)));
            String customName = getCustomName();
            bw.writeString(customName);
            // save binary to file
            FileUtils2.INSTANCE.writeBytes(bw.toByteArray(), file);
            return true;

        } catch (Exception e) {
            Logger4.e(e, "WmsProvider", "saveProviderToBinary");
        }
        return false;
    }

    protected void readFromProto(ProtoInput input) {

        /* queries */
        // queries availability flags
        input.readInt();
        WmsLayer.restore(capabilityHandler.layer, input);

        // opacity
        setOpacity(input.readInt(), null);

        WmsCrs currentCrs = capabilityHandler.layer.findCrs(input.readLong());
        if (currentCrs != null) {
            selectCrs(currentCrs);
        }

        /* enabled state */
        setEnabled(input.readBoolean());

        // finally update queries array
        updateQueryLayers();
    }

    public void writeToProto(ProtoOutput out) {

        /* queries */
        out.writeInt(1);
        capabilityHandler.layer.store(out);
        out.writeInt(getOpacity());

        /* global settings */
        // CRS
        if (currentCrs == null) {
            out.writeLong(0L);
        } else {
            out.writeLong(currentCrs.getEpsg());
        }

        /* enabled state */
        out.writeBoolean(isEnabled());

        // finally update queries array
        updateQueryLayers();
    }

    /**
     * Needed to be called after loading / creating this object.
     * It defines everything needed, except CRS map content.
     */
    private boolean initialize() {
        try {

            /* INITIALIZE ABSENT PARAMETERS */

            // (the Request section of this version names no default CRS: it is chosen below)

            // bounding box is required
            BoundsHolder boundingBox = capabilityHandler.layer.getBoundingBox();
            if (boundingBox == null) {
                Logger4.w("WmsProvider", "afterLoadInitialization(), missing BBox parameter");
                return false;
            }

            // set CRS in following order
            // - if current service definition contain Web Mercator
            // -> assume that it is best suitable one
            WmsCrs currentCrs = capabilityHandler.layer.findCrs(3857L);
            if (currentCrs != null) {
                if (applyCrs(
                        currentCrs,
                        CrsHelper.WEB_MERCATOR)) {
                    return true;
                }
            }

            // - look for Google Spherical
            currentCrs = capabilityHandler.layer.findCrs(900913L);
            if (currentCrs != null) {
                if (applyCrs(
                        currentCrs,
                        CrsHelper.WEB_MERCATOR)) {
                    return true;
                }
            }

            // - look for WGS84
            currentCrs = capabilityHandler.layer.findCrs(4326L);
            if (currentCrs != null) {
                if (applyCrs(currentCrs, CrsHelper.WGS84)) {
                    return true;
                }
            }

            // - apply first enabled
            List<WmsCrs> supportedCrs = new ArrayList<>();
            capabilityHandler.layer.collectCrs(supportedCrs, 0);
            for (int i = 0, max = supportedCrs.size(); i < max; i++) {
                if (selectCrs(supportedCrs.get(i))) {
                    return true;
                }
            }

        } catch (Exception e) {
            Logger4.e(e, "afterLoadInitialization()");
        }
        return false;
    }

    /**
     * Check if service is currently enabled.
     *
     * @return if service is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Set enabled property to this service.
     *
     * @param enabled is service enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Flag if service is enabled.
     */
    private boolean enabled = true;

    /**
     * @return opacity value
     */
    public int getOpacity() {
        return opacity;
    }

    /**
     * Sets new opacity and update map with this change.
     *
     * @param opacity values from 0 to 100
     */
    public void setOpacity(int opacity, MapLayer vc) {
        // lap opacity value
        if (opacity < 0) {
            opacity = 0;
        }
        if (opacity > 100) {
            opacity = 100;
        }
        this.opacity = opacity;
        if (vc != null) {
            // (a layer without a blend mode yet draws over the others)
            android.graphics.PorterDuff.Mode mode = vc.getPaintHolder().getMode();
            vc.setAlpha(getOpacity() * 255 / 100,
                    mode != null ? mode : android.graphics.PorterDuff.Mode.SRC_OVER, true);
            AppContext.mapContent().redraw();
        }
    }

    /**
     * Opacity value, limited to range [0-100] when set.
     */
    private int opacity = 100;

    /**
     * Update query layers array.
     */
    private void updateQueryLayers() {
        if (capabilityHandler.layer != null) {
            queryLayers = capabilityHandler.layer.
                    getNamesForCrs(currentCrs, false);
        } else {
            queryLayers = new String[]{"", ""};
        }
    }

    /**
     * Update given queryable layer.
     *
     * @param item     layer to update
     * @param selected flag if layer should be selected
     */
    public void setLayerSelected(WmsLayer item, boolean selected) {
        item.updateValid(selected, currentCrs);
        updateQueryLayers();
    }

    /**
     * Get access to service properties.
     */
    public WmsServiceInfo getServiceInfo() {
        return serviceHandler;
    }

    /**
     * Get global bounding box for this service.
     */
    public BoundsHolder getBoundingBox() {
        return capabilityHandler.layer.getBoundingBox();
    }

    /**
     * List of available layers for current CRS.
     *
     * @return List of layers supporting at least one CRS.
     */
    public List<SpinnerItem> getSupportedLayers() {
        List<SpinnerItem> supportedLayers = new ArrayList<>();
        capabilityHandler.layer.addInfoItems(supportedLayers, currentCrs, "");
        return supportedLayers;
    }

    /**
     * Check if current service contain any query layers.
     *
     * @return if service contain at 1 least query layer
     */
    public boolean hasQueryLayers() {
        return queryLayers != null && queryLayers[0].length() > 0;
    }

    /**
     * Check if the service's document holds all its data (its capabilities with their layers).
     */
    public boolean isComplete() {
        return capabilityHandler != null && capabilityHandler.layer != null;
    }

    /**
     * Check if any layer is chosen now (the choice not yet applied).
     */
    public boolean hasEnabledLayers() {
        return capabilityHandler.layer != null
                && capabilityHandler.layer.getNamesForCrs(currentCrs, false)[0].length() > 0;
    }

    /**
     * Apply the chosen layers: they are the layers asked from the service.
     */
    public void applyChanges() {
        updateQueryLayers();
    }

    /**
     * Key of the map: the ID of its service.
     */
    public String getKey() {
        return id();
    }

    /**
     * Address of the service, as it was added (its ID).
     */
    public String getUrl() {
        return id();
    }

    /**
     * Return maximal allowed width for this service, at most 512.
     *
     * @return maximal width
     */
    public int getMaxWidth() {
        if (serviceHandler != null && serviceHandler.getMaxWidth() > 0) {
            if (serviceHandler.getMaxWidth() > 512) {
                return 512;
            }
            return serviceHandler.getMaxWidth();
        }
        return 512;
    }

    /**
     * Return maximal allowed height for this service, at most 512.
     *
     * @return maximal height
     */
    public int getMaxHeight() {
        if (serviceHandler != null && serviceHandler.getMaxHeight() > 0) {
            if (serviceHandler.getMaxHeight() > 512) {
                return 512;
            }
            return serviceHandler.getMaxHeight();
        }
        return 512;
    }

    /**
     * Setup spinner for selection of available CRS.
     *
     * @param cs             spinner to fill
     * @param crsCallback component that should be notified about change
     */
    public void setupCrsSpinner(Spinner cs, final CrsSelectionCallback crsCallback) {

        // fill with supported CRS
        final List<WmsCrs> supportedCrs = new ArrayList<>();
        capabilityHandler.layer.collectCrs(supportedCrs, 0);
        CharSequence[] available_crs_names = new CharSequence[supportedCrs.size()];
        for (int i = 0; i < supportedCrs.size(); i++) {
            available_crs_names[i] = supportedCrs.get(i).getText();
        }

        // fill spinner with possible options
        common.ViewExtensionsKt.setSpinnerEntries(cs,
                available_crs_names,
                currentCrs.getText(),
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        WmsCrs selectedCrs = supportedCrs.get(position);

                        // check if this is new value
                        if (selectedCrs == currentCrs) {
                            return;
                        }

                        // check if we can apply new option
                        if (!selectCrs(selectedCrs)) {
                            ToastHelper.INSTANCE.show(com.dradenia.locus.core.R.string.process_unsuccessful,
                                    ToastHelper.Duration.LONG);
                            Logger4.w("WmsProvider", "onItemSelected(), unable to set new CRS:" + selectedCrs);
                            return;
                        }

                        // refresh map
                        AppContext.mapContent().refresh();

                        // notify listener about change
                        crsCallback.onCrsChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Set appropriate CRS to GetMap parameters.
     *
     * @param newCrs new CRS
     * @return if change was done successfully
     */
    private boolean selectCrs(WmsCrs newCrs) {
        // try to find appropriate LocusCRS
        CrsEntity crs = CrsHelper.INSTANCE.getManager().findById(newCrs.getEpsg());
        String locusCrs = crs == null ? null : crs.getDefinition();
        return applyCrs(newCrs, locusCrs);
    }

    private boolean applyCrs(WmsCrs newCrs, String locusCrs) {
        // control parameters
        if (newCrs == null || newCrs.getEpsg() <= 0 || locusCrs == null) {
            ToastHelper.INSTANCE.show(
                    ResourceUtils.getString(com.dradenia.locus.core.R.string.no_supported_coordinate_system) + ": " + newCrs,
                    ToastHelper.Duration.LONG);
            return false;
        }

        // save information
        currentCrs = newCrs;

        boolean swapCoordinates = (getVersion() == WmsVersion.V_1_3_0 && newCrs.isAxisInverted());

        ProjTransformer projLocus = new ProjTransformer(CrsHelper.WGS84, locusCrs);
        imageParams = new WmsImageParams(projLocus, swapCoordinates);
        return true;
    }

    /**
     * Get queryCrsName
     *
     * @return queryCrsName
     */
    public String getQueryCrsName() {
        if (version.contains("1.0.") || version.contains("1.1.")) {
            return "SRS";
        } else {
            return "CRS";
        }
    }

    /**
     * Check if service is ready
     */
    public boolean isReady() {
        return capabilityHandler.request.featureInfoRequest != null
                && capabilityHandler.request.featureInfoRequest.isValid()
                && capabilityHandler.layer != null
                && capabilityHandler.layer.hasQueryableLayer();
    }

    /**
     * Show dialog with information about clicked position.
     *
     * @param activity activity
     * @param wX       X coordinate
     * @param wY       Y coordinate
     */
    public void showFeatureInfo(final BaseActivity activity, final double wX, final double wY) {

        com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog dialog = new com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog();
        dialog.setTask(new app.GroupTask() {

            /**
             * Obtained feature info data.
             */
            byte[] data = null;

            @Override
            public void onExtract(TaskRunner context) {
                // - get GFI data from service
                data = fetchFeatureInfo(wX, wY);
            }

            @Override
            public void onComplete() {
                // - handle obtained data
                if (data != null && data.length > 0) {
                    handleFeatureInfo(activity,
                            capabilityHandler.request.featureInfoRequest.getDataFormat(),
                            data);
                }
            }
        });

        // show dialog
        Dialogs.show(dialog, activity, "DIALOG_TAG_GET_FEATURE_INFO");
    }

    private byte[] fetchFeatureInfo(double wX, double wY) {
        if (capabilityHandler == null || capabilityHandler.layer == null) {
            Logger4.w("WmsProvider", "getFeatureInfoSync(" + wX + ", " + wY + "), invalid capabilities");
            return null;
        }

        // check if we have query layers available
        String[] queryLayers = capabilityHandler.layer
                .getNamesForCrs(currentCrs, true);
        if (queryLayers.length == 2 && queryLayers[0].length() == 0) {
            ToastHelper.INSTANCE.show(com.dradenia.locus.core.R.string.wms_feature_info_no_query_layers_enabled,
                    ToastHelper.Duration.MEDIUM);
            return null;
        }

        String baseUrl = capabilityHandler.request.featureInfoRequest.getUrl();
        okhttp3.HttpUrl.Builder ub = okhttp3.HttpUrl.get(baseUrl).newBuilder();

        // set standard parameters
        if (!baseUrl.toLowerCase().contains("service=wms")) {
            ub.addQueryParameter("SERVICE", "WMS");
        }
        ub.addQueryParameter("VERSION", version);
        ub.addQueryParameter("REQUEST", "GetFeatureInfo");

        // options
        new LayerGenerator(this).addCrsParameter(ub);
        ub.addQueryParameter("FORMAT", capabilityHandler.request.mapRequest.getDataFormat());
        ub.addQueryParameter("STYLES", "");

        // queries params
        ub.addQueryParameter("QUERY_LAYERS", queryLayers[0]);
        ub.addQueryParameter("LAYERS", queryLayers[0]);
        ub.addQueryParameter("INFO_FORMAT", capabilityHandler.request.featureInfoRequest.getDataFormat());
        if (!StringUtils.containsIgnoreCase(baseUrl, "transparent")) {
            ub.setQueryParameter("TRANSPARENT", "TRUE");
        }
        ub.addQueryParameter("FEATURE_COUNT", "10");

        // image geometry params
        // used ViewPortTransform for determining of geometry parameters
        MapContent.Projection transform = AppContext.mapContent().getProjection();

        // - obtain actual position on map
        Location2 touchPos = new Location2();
        touchPos.setLatitude(wY);
        touchPos.setLongitude(wX);
        android.graphics.PointF touchPosXY = transform.toScreen(touchPos);

        // - we know touch position in screen coordinates
        // -> we also know width and height of final screenshot
        // -> we can determine GetFeatureInfo coordinates easy!
        int width = getMaxWidth();
        int height = getMaxHeight();

        // - so this is bounding box we are looking and top/left corner
        TrackPoint touchPosMinXY = new TrackPoint(transform.fromScreen(
                touchPosXY.x - width / 2.0f,
                touchPosXY.y - height / 2.0f));
        TrackPoint touchPosMaxXY = new TrackPoint(transform.fromScreen(
                touchPosXY.x + width / 2.0f,
                touchPosXY.y + height / 2.0f));

        // - so touch position is right in middle of bounding box
        // -> just compute right position and we have it !!!
        imageParams.writeBounds(
                ub,
                touchPosMinXY, touchPosMaxXY,
                width, height);
        if (getVersion() == WmsVersion.V_1_3_0) {
            // -> i,j coordinates was used since WMS v1.3.0, old x,y will be used for lower
            ub.addQueryParameter("I", Integer.toString(width / 2));
            ub.addQueryParameter("J", Integer.toString(height / 2));
        } else {
            ub.addQueryParameter("X", Integer.toString(width / 2));
            ub.addQueryParameter("Y", Integer.toString(height / 2));
        }

        // run request and wait for answer
        WsRequest request = ElementContact.INSTANCE.newRequest();
        request.setUrl(ub.build().toString());
        if (!getUserName().isEmpty()) {
            request.addParam("Authorization", okhttp3.Credentials.basic(getUserName(), getUserPassword()));
        }
        WsResponse response = ElementContact.INSTANCE.execute(request);
        if (response.isSuccessful()) {
            return ElementArrayParameter.INSTANCE.bytesOf(response);
        } else {
            ErrorResult ne = ElementArrayParameter.INSTANCE.errorOf(response);
            ToastHelper.INSTANCE.show(String.valueOf(ne.getMessage()), ToastHelper.Duration.LONG);
        }

        return null;
    }

    private void handleFeatureInfo(BaseActivity activity, String format, byte[] data) {
        try {
            if (format.equals("text/html")) {
                parseHtmlFeatureInfo(activity, data);
            } else {
                TitledTextDialog.show(activity, com.dradenia.locus.maps.services.Type.WMS.getTitle(), HtmlUtils.INSTANCE.fromHtml(new String(data)));
            }

        } catch (Exception e) {
            Logger4.e(e, "WmsProvider", "handleGetFeatureInfo(" + activity + ", " + format + ", " + (data == null ? "data" : data.length) + ")");
            TitledTextDialog.show(activity, com.dradenia.locus.maps.services.Type.WMS.getTitle(), HtmlUtils.INSTANCE.fromHtml(new String(data)));
        }
    }

    private void parseHtmlFeatureInfo(final BaseActivity activity, final byte[] data) {
        Node.NodeHandler rh = new Node.NodeHandler() {

            // cache items
            final List<String> headers = new ArrayList<>();
            final List<String> values = new ArrayList<>();

            // current table row
            int rowCount = 0;

            @Override
            public boolean onStartTag(Node r, String tag) {
                if (tag.equalsIgnoreCase("tr")) {
                    rowCount++;
                } else if (tag.equalsIgnoreCase("th") || tag.equalsIgnoreCase("td")) {
                    if (rowCount == 1) {
                        headers.add(r.getText());
                    } else if (rowCount == 2) {
                        values.add(r.getText());
                    }
                }
                return true;
            }

            @Override
            public boolean onEndTag(Node r, String tag) {
                return true;
            }

            @Override
            public void onFinish(boolean success) {
                if (rowCount == 2 && headers.size() != 0 && headers.size() == values.size()) {
                    HtmlTableGenerator tg = new HtmlTableGenerator();
                    tg.startTable(2, new String[]{"50%", "50%"});
                    for (int i = 0; i < headers.size(); i++) {
                        tg.addRow(headers.get(i), values.get(i));
                    }
                    tg.endTable();
                    TitledTextDialog.show(activity,
                            com.dradenia.locus.maps.services.Type.WMS.getTitle(), HtmlUtils.INSTANCE.fromHtml(tg.build()));
                } else {
                    // check if file contain at least some info
                    String source = new String(data);
                    if (source.length() != 0 && !HtmlUtils.INSTANCE.fromHtml(source).toString().trim().isEmpty()) {
                        TitledTextDialog.show(activity,
                                com.dradenia.locus.maps.services.Type.WMS.getTitle(), HtmlUtils.INSTANCE.fromHtml(new String(data)));
                    } else {
                        ToastHelper.INSTANCE.show(com.dradenia.locus.core.R.string.no_available_information_at_this_point,
                                ToastHelper.Duration.LONG);
                    }
                }
            }
        };

        // start parsing of feature info
        Node st = new Node(data);
        st.parse(rh);
    }

    /**
     * Listener that handle situation, when user change active CRS.
     */
    public interface CrsSelectionCallback {
        void onCrsChanged();
    }
}
