package o;

import kotlin.Unit;

/**
 * Time stamp of a KML feature (its TimeStamp element): the time of its "when" in ms, 0 when it
 * has none or it can't be read.
 */
public class WeakCache$1 extends Resolver$Stack$Sequence {

    public long read;

    /** Reads the TimeStamp element the feature's reader stands on, up to its end. */
    public static WeakCache$1 parse(KmlNode feature) {
        WeakCache$1 stamp = new WeakCache$1();
        feature.getElement().parseChildren(feature.getTagName(), (n, tag) -> {
            if (tag.equalsIgnoreCase("when")) {
                stamp.read = TimeParser.parseTime(n.getText());
            }
            return Unit.INSTANCE;
        });
        return stamp;
    }
}
