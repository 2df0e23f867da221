package o;

import android.graphics.Color;

import kotlin.Unit;

/**
 * A KML feature drawn as an image of its own (an overlay): the link of its image ({@code cache},
 * the href of its Icon) and its colour ({@code value}, ARGB, 0 when it has none), whose alpha is
 * the one the image is drawn with. Its map item ({@link #getItem()}) is the map object it was
 * shown as.
 */
public class KmlFeature extends Transformer implements StyleItem {

    protected String cache;
    protected int value;

    protected KmlFeature(KmlReader xpp, Transformer profile) {
        super(xpp, profile);
    }

    /** Reads the element the reader stands on; false when it is none of a feature's or an overlay's. */
    protected boolean read(String tag, KmlReader xpp) {
        if (parseField(tag, xpp)) {
            return true;
        }
        if (tag.equalsIgnoreCase("color")) {
            // KML writes aabbggrr
            long abgr = Long.parseLong(xpp.getNode().getText().trim(), 16);
            value = Color.argb((int) (abgr >> 24) & 0xff, (int) abgr & 0xff,
                    (int) (abgr >> 8) & 0xff, (int) (abgr >> 16) & 0xff);
        } else if (tag.equalsIgnoreCase("Icon")) {
            xpp.getNode().parseChildren("Icon", (n, t) -> {
                if (t.equalsIgnoreCase("href")) {
                    cache = n.getText().trim();
                }
                return Unit.INSTANCE;
            });
        } else {
            return false;
        }
        return true;
    }

    @Override
    public StyledItem getItem() {
        return getMapObject() instanceof StyledItem ? (StyledItem) getMapObject() : null;
    }

    @Override
    public int getAlpha() {
        return value == 0 ? 255 : Color.alpha(value);
    }

    /** Sets the alpha and draws the item with it. */
    @Override
    public void setAlpha(int alpha) {
        value = ColorUtils.INSTANCE.withAlpha(value == 0 ? Color.WHITE : value, alpha);
        if (getItem() != null) {
            getItem().setOpacity(alpha / 255f);
        }
    }
}
