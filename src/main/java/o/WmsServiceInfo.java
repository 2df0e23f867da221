/*
 * Reads the Service section of a WMS capabilities document into title, description, contact, fee
 * and size-limit fields, and stores them in a versioned binary form. parse reads tokens until the
 * Service end tag and matches start tags without regard to case after dropping an ows: prefix. Two
 * flags decide which contact fields an element may fill. setTitle keeps a value that fails
 * StringUtils.isValid from replacing the title, and isValid then checks it. writeObject and
 * readObject use the same field order, and version 1 adds the three numeric limits.
 */
package o;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parser for entry "Service".
 */
public class WmsServiceInfo extends AbstractParser<WmsService> {

    // parameters
    private String name = "";
    /**
     * Starts as the unknown string resource, so a service without a usable title element still has
     * a title.
     */
    private String title = ResourceUtils.getString(com.dradenia.locus.core.R.string.unknown);
    private String abstractText = "";
    public String onlineResource = "";
    public String contact = "";
    public String contactAddress = "";
    public String address = "";
    public String city = "";
    public String state = "";
    public String postCode = "";
    public String country = "";
    public String phone = "";
    public String email = "";
    public String fees = "";

    /**
     * Keeps Integer.MAX_VALUE when no LayerLimit element is present; maxWidth and maxHeight stay 0
     * when their elements are absent.
     */
    private int layerLimit = Integer.MAX_VALUE;
    private int maxWidth = 0;
    private int maxHeight = 0;


    /**
     * Basic constructor.
     *
     * @param owner owner
     */
    public WmsServiceInfo(WmsService owner) {
        super(owner);
    }

    @Override
    public void parse(Node node) {
        // at most one of these sections is active at a time
        boolean insideContactInfo = false;
        // A contactPersonPrimary start tag sets insideContactInfo, and a contactAddress start tag
        // sets insidePrimaryAddress; starting one clears the other. The end tags of
        // contactAddress, contactInformation and contactPersonPrimary clear both.
        boolean insidePrimaryAddress = false;
        while (true) {
            int eventType = node.nextToken();
            if (eventType == XmlPullParser.START_TAG) {
                // parse node name
                String nodeName = node.getName();
                // Only start tags are stripped, so ows:Title and Title reach the same branch; the
                // end tags below are compared as they come.
                if (nodeName.startsWith("ows:")) {
                    nodeName = nodeName.substring(4);
                }

                if (nodeName.equalsIgnoreCase("abstract")) {
                    abstractText = node.nextText();

                } else if (nodeName.equalsIgnoreCase("address")) {
                    // Address parts are kept only inside contactAddress, so an element with the
                    // same name elsewhere in the section is passed over.
                    if (insidePrimaryAddress) {
                        address = node.nextText();
                    }

                } else if (nodeName.equalsIgnoreCase("city")) {
                    if (insidePrimaryAddress) {
                        city = node.nextText();
                    }
                } else if (nodeName.equalsIgnoreCase("contactAddress")) {
                    insidePrimaryAddress = true;
                    insideContactInfo = false;

                } else if (nodeName.equalsIgnoreCase("contactElectronicMailAddress")) {
                    // Email, phone and fees are taken wherever they appear in the section, without
                    // checking either flag.
                    email = node.nextText();

                } else if (nodeName.equalsIgnoreCase("contactOrganization")) {
                    if (insideContactInfo) {
                        // The organization text goes into the contactAddress field and is read
                        // only inside contactPersonPrimary.
                        contactAddress = node.nextText();
                    }

                } else if (nodeName.equalsIgnoreCase("contactPerson")) {
                    if (insideContactInfo) {
                        contact = node.nextText();
                    }

                } else if (nodeName.equalsIgnoreCase("contactPersonPrimary")) {
                    insideContactInfo = true;
                    insidePrimaryAddress = false;

                } else if (nodeName.equalsIgnoreCase("contactVoiceTelephone")) {
                    phone = node.nextText();

                } else if (nodeName.equalsIgnoreCase("country")) {
                    if (insidePrimaryAddress) {
                        country = node.nextText();
                    }

                } else if (nodeName.equalsIgnoreCase("fees")) {
                    fees = node.nextText();

                } else if (nodeName.equalsIgnoreCase("LayerLimit")) {
                    layerLimit = NumberParser.INSTANCE.parseInt(node.nextText());
                } else if (nodeName.equalsIgnoreCase("MaxHeight")) {
                    maxHeight = NumberParser.INSTANCE.parseInt(node.nextText());
                } else if (nodeName.equalsIgnoreCase("MaxWidth")) {
                    maxWidth = NumberParser.INSTANCE.parseInt(node.nextText());

                } else if (nodeName.equalsIgnoreCase("name")) {
                    // Any name element in the section overwrites the previous value, so the last
                    // one read wins.
                    name = node.nextText();

                } else if (nodeName.equalsIgnoreCase("OnlineResource")) {
                    // The link is taken from the element through WmsService.getHref instead of
                    // from its text.
                    onlineResource = WmsService.getHref(node);

                } else if (nodeName.equalsIgnoreCase("postCode")) {
                    if (insidePrimaryAddress) {
                        postCode = node.nextText();
                    }

                } else if (nodeName.equalsIgnoreCase("stateOrProvince")) {
                    if (insidePrimaryAddress) {
                        state = node.nextText();
                    }

                } else if (nodeName.equalsIgnoreCase("title")) {
                    // setTitle drops text that fails StringUtils.isValid and keeps the previous
                    // title.
                    setTitle(node.nextText());

                }

            } else if (eventType == XmlPullParser.END_TAG) {
                // parse node name
                String nodeName = node.getName();

                if (nodeName.equalsIgnoreCase("Service")) {
                    // finish processing
                    return;
                } else if (nodeName.equalsIgnoreCase("contactAddress")) {
                    insidePrimaryAddress = false;
                    insideContactInfo = false;

                } else if (nodeName.equalsIgnoreCase("contactInformation")) {
                    insideContactInfo = false;
                    insidePrimaryAddress = false;

                } else if (nodeName.equalsIgnoreCase("contactPersonPrimary")) {
                    insideContactInfo = false;
                    insidePrimaryAddress = false;

                }

            }
        }
    }

    @Override
    public boolean isValid() {
        // Because setTitle rejects text that fails this same check, after parse this check can
        // fail only if the default text fails. A title restored by readObject is not checked on
        // the way in.
        if (!StringUtils.isValid(title)) {
            getDocument().addError("WmsService", "Service name");
            return false;
        }
        return true;
    }

    /**
     * Get server set title.
     *
     * @return server title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set service title.
     * @param title tile to be set
     */
    private void setTitle(String title) {
        if (StringUtils.isValid(title)) {
            this.title = title;
        }
    }

    /**
     * Get service abstract.
     *
     * @return service abstract
     */
    public String getDescription() {
        return abstractText;
    }

    /**
     * Get maximal image width.
     *
     * @return integer containing Maximal image width
     */
    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * Get maximal image height.
     *
     * @return integer containing Maximal image height
     */
    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    protected void readObject(int version, ByteReader reader) {
        // Fields are read in exactly the order writeObject writes them; reordering either side
        // shifts every later value.
        name = reader.readString();
        title = reader.readString();
        abstractText = reader.readString();
        onlineResource = reader.readString();
        contact = reader.readString();
        contactAddress = reader.readString();
        address = reader.readString();
        city = reader.readString();
        state = reader.readString();
        postCode = reader.readString();
        country = reader.readString();
        phone = reader.readString();
        email = reader.readString();
        fees = reader.readString();

        // version 1 parameters
        if (version > 0) {
            layerLimit = reader.readInt();
            maxWidth = reader.readInt();
            maxHeight = reader.readInt();
        }
    }

    @Override
    protected void writeObject(ByteWriter writer) {
        writer.writeString(name);
        writer.writeString(title);
        writer.writeString(abstractText);
        writer.writeString(onlineResource);
        writer.writeString(contact);
        writer.writeString(contactAddress);
        writer.writeString(address);
        writer.writeString(city);
        writer.writeString(state);
        writer.writeString(postCode);
        writer.writeString(country);
        writer.writeString(phone);
        writer.writeString(email);
        writer.writeString(fees);

        // version 1 parameters
        writer.writeInt(layerLimit);
        writer.writeInt(maxWidth);
        writer.writeInt(maxHeight);
    }

    @Override
    protected int getVersion() {
        // Raising this number needs a matching version branch in readObject for any new fields.
        return 1;
    }
}
