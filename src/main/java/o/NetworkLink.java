package o;

/**
 * NetworkLink parsing.
 */
public class NetworkLink extends ElementParser {
    // value of the 'refreshVisibility' element
    public boolean final_Visibility;

    // holds true when the view gets turned to focus on the NetworkLink
    public boolean final_flyToView;

    // holds a reference to the Link that is parsed
    public Link final_Link;

    public NetworkLink(XmlReader reader, ElementParser parent) {
        super(reader, parent);
    }

    /**
     * Reads elements until the closing NetworkLink tag. Event type 2 is an element start and 3 is
     * an element end.
     */
    protected static NetworkLink parse(XmlReader reader, ElementParser parent) {
        // create parsing object
        NetworkLink mInst = new NetworkLink(reader, parent);
        while (true) {
            reader.next();
            int mEventType = reader.current().getType();

            // check for start of element
            if (mEventType == 2) {
                String mName = reader.current().getName();

                // check common items
                if (mInst.handleElement(mName, reader)) {
                    continue;
                }

                // Names match case-insensitively.
                if (mName.equalsIgnoreCase("refreshVisibility")) {
                    mInst.final_Visibility = IntParser.INSTANCE.parseBoolean(reader.current().getText());
                } else if (mName.equalsIgnoreCase("flyToView")) {
                    mInst.final_flyToView = IntParser.INSTANCE.parseBoolean(reader.current().getText());
                } else if (mName.equalsIgnoreCase("Link") || mName.equalsIgnoreCase("Url")) {
                    // load Link
                    mInst.final_Link = Link.parse(reader);
                }
            }
            // check for end of element
            else if (mEventType == 3) {
                if (reader.current().getName().equalsIgnoreCase("NetworkLink")) {
                    break;
                }
            }
        }

        return mInst;
    }

    /**
     * Check if network link is valid.
     *
     * @return {@code true} if network link have valid parameters
     */
    public boolean isValid() {
        // check Link
        Link link = final_Link;
        // A network link is valid only if a link was parsed and its url passes UrlValidator.
        return link != null && UrlValidator.isValid(link.url);
    }
}
