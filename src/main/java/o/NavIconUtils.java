package o;

/**
 * Navigation icons of points (a turn instruction as the point's icon, named as
 * {@link NavPointIcons#getIconName} names them: "navig:" and the turn's code).
 */
public class NavIconUtils {

    public static final NavIconUtils INSTANCE = new NavIconUtils();

    private static final String PREFIX = "navig:";

    /** Whether the icon of {@code point} (parameter 33) is a navigation icon. */
    public boolean isNav(ProfileRecord point, boolean strict) {
        if (point == null) {
            return false;
        }
        TurnType type = findNavIcon(point.getParameter(33));
        return strict ? type != TurnType.UNDEFINED && type != TurnType.NO_MANEUVER
                : type != TurnType.UNDEFINED;
    }

    /** The turn of the navigation icon of {@code point}, UNDEFINED for none. */
    public TurnType getNavIcon(ProfileRecord point) {
        return findNavIcon(point.getParameter(33));
    }

    /** The turn whose icon is named {@code iconName}, UNDEFINED for none. */
    public TurnType findNavIcon(String iconName) {
        if (iconName == null || !iconName.startsWith(PREFIX)) {
            return TurnType.UNDEFINED;
        }
        try {
            return TurnType.getByCode(Integer.parseInt(iconName.substring(PREFIX.length())));
        } catch (NumberFormatException e) {
            return TurnType.UNDEFINED;
        }
    }

    /** Icon name of the turn {@code type}. */
    public String getIconName(TurnType type) {
        return NavPointIcons.INSTANCE.getIconName(type);
    }

    /** Name of the turn {@code type} as a point's name ("left slight"), "" for UNDEFINED. */
    public String getName(TurnType type) {
        if (type == null || type == TurnType.UNDEFINED) {
            return "";
        }
        return type.getName().replace('_', ' ');
    }
}
