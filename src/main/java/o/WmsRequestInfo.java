/*
 * Parses the Request section of a WMS capabilities document and serializes what it found. The
 * outer parser pulls tokens from the Node until the closing Request tag. Each GetCapabilities,
 * GetMap or GetFeatureInfo element goes to a fresh inner parser, which reads up to its own closing
 * tag and collects the GET and POST OnlineResource URLs and the listed formats. Each inner request
 * derives its data format lazily from those formats. writeObject puts a presence flag before each
 * request, so readObject must read them in the same order: map, feature info, capabilities.
 */
package o;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import app.Logger4;

public class WmsRequestInfo extends AbstractParser<WmsService> {

    /**
     * These stay null until parse or readObject meets the element; isValid needs capabilities and
     * a valid map request, while feature info is optional.
     */
    public CapabilitiesRequest capabilitiesRequest;
    public MapRequest mapRequest;
    public FeatureInfoRequest featureInfoRequest;

    protected WmsRequestInfo(WmsService wmsCapaRequest) {
        super(wmsCapaRequest);
        capabilitiesRequest = null;
        mapRequest = null;
        featureInfoRequest = null;
    }

    @Override
    public void parse(Node currentNode) {
        int action;

        // The loop returns only at the closing Request tag; other token types fall through the
        // switch, and names are matched ignoring case.
        while (true) {
            action = currentNode.nextToken();
            switch (action) {

                // start tag
                case 2:
                    String elem = currentNode.getName();

                    if (elem.equalsIgnoreCase("GetCapabilities")) {
                        // The inner parser continues from the current token and consumes through
                        // its own closing tag, so its Format and OnlineResource children never
                        // reach this loop; a repeated element replaces the earlier request.
                        capabilitiesRequest = new CapabilitiesRequest(getDocument());
                        capabilitiesRequest.parse(currentNode);

                    } else if (elem.equalsIgnoreCase("GetMap")) {
                        mapRequest = new MapRequest(getDocument());
                        mapRequest.parse(currentNode);

                    } else if (elem.equalsIgnoreCase("GetFeatureInfo")) {
                        featureInfoRequest = new FeatureInfoRequest(getDocument());
                        featureInfoRequest.parse(currentNode);
                    }
                    break;

                // end tag
                case 3:
                    if (currentNode.getName().equalsIgnoreCase("Request")) {
                        return;
                    }
                    break;
            }
        }
    }

    @Override
    public boolean isValid() {
        // A missing capabilities request and an invalid map request log the same single error
        // entry.
        if (capabilitiesRequest == null || mapRequest == null || !mapRequest.isValid()) {
            getDocument().addError("WmsCapaRequest", "GetMap");
            return false;
        }

        return true;
    }

    @Override
    protected int getVersion() {
        // readObject receives this number but does not branch on it.
        return 1;
    }

    @Override
    protected void readObject(int version, ByteReader dr) {
        if (dr.readBoolean()) {
            mapRequest = new MapRequest(getDocument());
            mapRequest.read(dr);
        }
        if (dr.readBoolean()) {
            featureInfoRequest = new FeatureInfoRequest(getDocument());
            featureInfoRequest.read(dr);
        }
        if (dr.readBoolean()) {
            capabilitiesRequest = new CapabilitiesRequest(getDocument());
            capabilitiesRequest.read(dr);
        }
    }

    @Override
    protected void writeObject(ByteWriter dw) {
        // Each request is preceded by a boolean presence flag; the write order here must match the
        // read order in readObject.
        if (mapRequest == null) {
            dw.writeBoolean(false);
        } else {
            dw.writeBoolean(true);
            mapRequest.write(dw);
        }

        if (featureInfoRequest == null) {
            dw.writeBoolean(false);
        } else {
            dw.writeBoolean(true);
            featureInfoRequest.write(dw);
        }

        if (capabilitiesRequest == null) {
            dw.writeBoolean(false);
        } else {
            dw.writeBoolean(true);
            capabilitiesRequest.write(dw);
        }
    }

    public class CapabilitiesRequest extends BaseRequest {
        protected CapabilitiesRequest(WmsService wmsCapaRequest) {
            super(wmsCapaRequest);
        }

        @Override
        protected String getRequestName() {
            return "GetCapabilities";
        }

        @Override
        protected String getContentType() {
            return "xml";
        }
    }

    public class MapRequest extends BaseRequest {
        protected MapRequest(WmsService wmsCapaRequest) {
            super(wmsCapaRequest);
        }

        @Override
        protected String getRequestName() {
            return "GetMap";
        }

        @Override
        protected String getContentType() {
            // The loop stops at the first PNG type. png8 is tested first because "image/png8" also
            // starts with "image/png". JPEG and BMP matches are remembered, but the loop keeps
            // going, so a later one wins. For example, [jpeg, bmp, gif] gives "image/bmp", [jpeg,
            // png8] gives "image/png8", and an empty list keeps the "image/png" default.
            List<String> formats = getFormats();
            String preferredFormat = "image/png";

            for (int i = 0, m = formats.size(); i < m; i++) {
                String format = formats.get(i);
                if (format.startsWith("image/png8")) {
                    preferredFormat = "image/png8";
                    break;
                } else if (format.startsWith("image/png")) {
                    preferredFormat = "image/png";
                    break;
                } else if (format.startsWith("image/jpeg") || format.startsWith("image/bmp")) {
                    preferredFormat = format;
                }
            }
            return preferredFormat;
        }
    }

    public class FeatureInfoRequest extends BaseRequest {
        protected FeatureInfoRequest(WmsService wmsCapaRequest) {
            super(wmsCapaRequest);
        }

        @Override
        protected String getRequestName() {
            return "GetFeatureInfo";
        }

        @Override
        protected String getContentType() {
            // The first format containing text/html wins and ends the loop; "text/html;
            // charset=UTF-8" also matches because contains is used. Otherwise the last plain, XML
            // or GML match is kept. With no match the result is null, which makes isValid fail.
            List<String> formats = getFormats();
            String preferredFormat = null;

            for (int i = 0, m = formats.size(); i < m; i++) {
                String format = formats.get(i);
                if (format.contains("text/html")) {
                    preferredFormat = format;
                    break;
                } else if (format.contains("text/plain") || format.contains("text/xml")
                        || format.contains("application/vnd.ogc.gml")) {
                    preferredFormat = format;
                }
            }
            return preferredFormat;
        }
    }

    /**
     * Shared parsing, validation and serialization for the three request kinds; subclasses supply
     * only the element name that ends parsing and the format choice.
     */
    abstract class BaseRequest extends AbstractParser<WmsService> {

        private String url;
        private String postUrl;
        private List<String> formats;
        private String dataFormat;

        protected BaseRequest(WmsService wmsCapaRequest) {
            super(wmsCapaRequest);
            url = "";
            postUrl = "";
            formats = new ArrayList<>();
            dataFormat = "";
        }

        @Override
        public void parse(Node currentNode) {
            // parseMode is 0 outside, 1 inside Get and 2 inside Post; an OnlineResource outside
            // both is ignored, and leaving either block resets the mode to 0.
            int parseMode = 0;
            int action;

            while (true) {
                action = currentNode.nextToken();
                switch (action) {

                    // start tag
                    case 2:
                        String elem = currentNode.getName();

                        if (elem.equalsIgnoreCase("Get")) {
                            parseMode = 1;
                        } else if (elem.equalsIgnoreCase("Post")) {
                            parseMode = 2;
                        } else if (elem.equalsIgnoreCase("OnlineResource")) {
                            if (parseMode == 1) {
                                url = WmsService.getHref(currentNode);
                            } else if (parseMode == 2) {
                                postUrl = WmsService.getHref(currentNode);
                            }
                        } else if (elem.equalsIgnoreCase("Format")) {
                            formats.add(currentNode.nextText());
                        }
                        break;

                    // end tag
                    case 3:
                        elem = currentNode.getName();
                        if (elem.equalsIgnoreCase("Get") ||
                                elem.equalsIgnoreCase("Post")) {
                            parseMode = 0;
                        } else if (elem.equalsIgnoreCase(getRequestName())) {
                            return;
                        }
                        break;
                }
            }
        }

        public String getUrl() {
            return url;
        }

        List<String> getFormats() {
            return formats;
        }

        @Override
        public boolean isValid() {
            if (TextUtils.isEmpty(url)) {
                Logger4.w("WmsCapaRequest", "isValid(), invalid GetUrl");
                return false;
            }

            if (TextUtils.isEmpty(getDataFormat())) {
                Logger4.w("WmsCapaRequest", "isValid(), invalid data format");
                return false;
            }

            return true;
        }

        public String getDataFormat() {
            // The format is computed on the first call and cached. An empty or null result is
            // recomputed on every call. dataFormat is not serialized, so after readObject it is
            // derived again from the formats read back.
            if (dataFormat == null || dataFormat.length() == 0) {
                dataFormat = getContentType();
            }
            return dataFormat;
        }

        protected abstract String getContentType();

        protected abstract String getRequestName();

        @Override
        protected int getVersion() {
            return 0;
        }

        @Override
        protected void readObject(int version, ByteReader dr) {
            // Fields are read in the order writeObject writes them; the version argument is not
            // consulted.
            url = dr.readString();
            postUrl = dr.readString();
            formats = dr.readStringList();
        }

        @Override
        protected void writeObject(ByteWriter dw) {
            dw.writeString(url);
            dw.writeString(postUrl);
            dw.writeStringList(formats);
        }
    }
}
