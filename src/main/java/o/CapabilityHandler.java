/*
 * Reads the Capability section of a WMS capabilities document from a pull parser, keeping the
 * request description and the root layer, and stores both in a binary form. parse reads tokens
 * until the Capability end tag and hands the Request and Layer elements to their own parsers,
 * which continue reading from the same node. isValid then requires both parts. writeObject and
 * readObject share one layout: a presence flag before each part.
 */
package o;

import org.xmlpull.v1.XmlPullParser;

public class CapabilityHandler extends AbstractParser<WmsService> {

    // parameters
    public WmsRequestInfo request;
    public WmsLayer layer;


    /**
     * Basic constructor.
     *
     * @param owner owner
     */
    public CapabilityHandler(WmsService owner) {
        super(owner);

        this.request = null;
        this.layer = null;
    }

    @Override
    public void parse(Node node) {
        // Loops until the Capability end tag. Start tags not matched below are passed over, and so
        // are the children of the ignored elements. A later Request or Layer start tag seen by
        // this loop replaces the earlier object.
        while (true) {
            int eventType = node.nextToken();
            if (eventType == XmlPullParser.START_TAG) {
                // parse node name
                String nodeName = node.getName();

                if (nodeName.equalsIgnoreCase("Request")) {
                    request = new WmsRequestInfo(getDocument());
                    request.parse(node);

                } else if (nodeName.equalsIgnoreCase(("Exception"))) {
                    // ignored
                } else if (nodeName.equalsIgnoreCase("inspire_vs:ExtendedCapabilities")) {
                    // ignored
                } else if (nodeName.equalsIgnoreCase("Layer")) {
                    // create entry for root layer
                    layer = new WmsLayer(
                            getDocument(),
                            null,
                            NumberParser.INSTANCE.parseInt(node.attribute("queryable")),
                            NumberParser.INSTANCE.parseInt(node.attribute("opaque")),
                            NumberParser.INSTANCE.parseInt(node.attribute("noSubsets")),
                            0);

                    // parse root layer
                    layer.parse(node);
                }

            } else if (eventType == XmlPullParser.END_TAG) {
                // parse node name
                String nodeName = node.getName();

                if (nodeName.equalsIgnoreCase("Capability")) {
                    // finish processing
                    return;
                }
            }
        }
    }

    @Override
    public boolean isValid() {
        // The checks run in order and stop at the first failure, so a document missing both parts
        // records only the Request error.
        if (request == null || !request.isValid()) {
            getDocument().addError("WmsCapa", "Request");
            return false;
        }
        if (layer == null) {
            getDocument().addError("WmsCapa", "Layer");
            return false;
        }
        return true;
    }

    @Override
    protected void readObject(int version, ByteReader reader) {
        // request
        if (reader.readBoolean()) {
            request = new WmsRequestInfo(getDocument());
            request.read(reader);
        }

        // layer
        if (reader.readBoolean()) {
            // Unlike parse, this builds the root layer with the two-argument constructor and fills
            // it only from the stream.
            layer = new WmsLayer(getDocument(), null);
            layer.read(reader);
        }
    }

    @Override
    protected void writeObject(ByteWriter writer) {
        // request
        if (request == null) {
            // The flag before each part tells readObject whether to build and read that part, so
            // the order, request then layer, must match readObject.
            writer.writeBoolean(false);
        } else {
            writer.writeBoolean(true);
            request.write(writer);
        }

        // layer
        if (layer == null) {
            writer.writeBoolean(false);
        } else {
            writer.writeBoolean(true);
            layer.write(writer);
        }
    }

    @Override
    protected int getVersion() {
        // readObject does not branch on the version, so a layout change needs a new number here
        // and a matching branch there.
        return 0;
    }
}
