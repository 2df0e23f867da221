package o;

/**
 * The link of a KML overlay or network link (its Icon, Link or Url): the address and when the
 * map reloads it (RefreshableOverlay). Written for the first commit's overlays, which name it Cache.
 */
public class Cache {
    public enum RefreshMode { NEVER, ON_STOP, ON_REQUEST, ON_REGION }
    public enum Trigger { ON_CHANGE, ON_INTERVAL, ON_EXPIRE }

    public String url;
    public RefreshMode refreshMode = RefreshMode.NEVER;
    public double stopDelaySeconds;
    public Trigger trigger = Trigger.ON_CHANGE;
    public double intervalSeconds;

    public String getUrl() {
        return url;
    }

    /** The link as a file path (a local image of an overlay). */
    public String getPath() {
        return url != null && url.startsWith("file://") ? url.substring(7) : url;
    }

    /** Reads a child of the link element the node stands on; false when it is none of a link's. */
    public boolean read(String tag, Node node) {
        if (tag.equalsIgnoreCase("href")) {
            url = node.getText().trim();
        } else if (tag.equalsIgnoreCase("viewRefreshMode")) {
            String mode = node.getText().trim();
            refreshMode = mode.equalsIgnoreCase("onStop") ? RefreshMode.ON_STOP
                    : mode.equalsIgnoreCase("onRequest") ? RefreshMode.ON_REQUEST
                    : mode.equalsIgnoreCase("onRegion") ? RefreshMode.ON_REGION : RefreshMode.NEVER;
        } else if (tag.equalsIgnoreCase("viewRefreshTime")) {
            stopDelaySeconds = NumberParser.parseDouble(node.getText());
        } else if (tag.equalsIgnoreCase("refreshMode")) {
            String mode = node.getText().trim();
            trigger = mode.equalsIgnoreCase("onInterval") ? Trigger.ON_INTERVAL
                    : mode.equalsIgnoreCase("onExpire") ? Trigger.ON_EXPIRE : Trigger.ON_CHANGE;
        } else if (tag.equalsIgnoreCase("refreshInterval")) {
            intervalSeconds = NumberParser.parseDouble(node.getText());
        } else {
            return false;
        }
        return true;
    }
}
