package o;

/**
 * Marker shared by the item kinds (action, badge, extra, footer, icon, menu items).
 */
public interface ItemMarker {
}
