/*
 * Holds the settings of a dashboard chart item and stores them in a versioned byte stream. It
 * combines the base look fields from DashboardItemSettings with the chart's flags, mode, level,
 * style and visible range. The constructor fills in defaults. writeObject always writes the
 * version 2 layout, while readObject also accepts older layouts by checking the version, so the
 * field order must match in both methods.
 */
package o;

import com.dradenia.locus.core.R;

public class ChartSettings extends DashboardItemSettings {

    boolean enabled;
    boolean autoRange;
    int mode;
    int level;
    int style;
    float visibleRange;

    public ChartSettings() {
        try {
            setForegroundColor(ThemeColors.INSTANCE.getDefaultColor());

            // padding value is resolved by reflection
            float floatValue;
            // If the reflective call fails, the cause is unwrapped (for example, an exception
            // thrown inside read) and rethrown. The outer catch then passes it on unchecked.
            try {
                Object[] args = {4.0F};
                floatValue = (Float) Class.forName("o.access$300").getMethod("read", float.class)
                        .invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The cast truncates, so a returned 4.7 becomes a padding of 4.
            setPadding((int) floatValue);

            enabled = false;
            autoRange = true;
            mode = 0;
            level = 1;
            style = 0;
            visibleRange = ResourceUtils.getInteger(
                    R.integer.param_dashboard_chart_default_visible_range);
        } catch (Throwable thrown) {
            // sneakyThrow lets checked throwables leave the constructor without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /* Get/Set */

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setVisibleRange(float visibleRange) {
        this.visibleRange = visibleRange;
    }

    /* Read / Write */

    @Override
    protected void readObject(int version, ByteReader dr) {
        setBackgroundColor(dr.readInt());
        setOpacity(dr.readFloat());
        setForegroundColor(dr.readInt());
        setBorderColor(dr.readInt());
        // The stored ordinal indexes Alignment.values(), so an ordinal outside that range throws.
        setHorizontalAlignment(TrackMenu.Alignment.values()[dr.readInt()]);
        setWidth(dr.readFloat());
        setHeight(dr.readFloat());
        setVerticalAlignment(TrackMenu.Alignment.values()[dr.readInt()]);
        setOffsetX(dr.readFloat());
        setOffsetY(dr.readFloat());
        setPadding(dr.readInt());
        setCornerRadius(dr.readInt());

        // Version 0 streams end after the base fields, so the chart fields keep their constructor
        // defaults.
        if (version > 0) {
            enabled = dr.readBoolean();
            autoRange = dr.readBoolean();
            mode = dr.readInt();
            level = dr.readInt();
            style = dr.readInt();
            // unused value, kept in the stream
            dr.readInt();
        }

        // Streams older than version 2 keep the default visible range read from resources.
        if (version >= 2) {
            visibleRange = dr.readFloat();
        }
    }

    @Override
    protected void writeObject(ByteWriter dw) {
        dw.writeInt(getBackgroundColor());
        dw.writeFloat(getOpacity());
        dw.writeInt(getForegroundColor());
        dw.writeInt(getBorderColor());
        dw.writeInt(getHorizontalAlignment().ordinal());
        dw.writeFloat(getWidth());
        dw.writeFloat(getHeight());
        dw.writeInt(getVerticalAlignment().ordinal());
        dw.writeFloat(getOffsetX());
        dw.writeFloat(getOffsetY());
        dw.writeInt(getPadding());
        dw.writeInt(getCornerRadius());

        // The chart fields are written unconditionally, matching the version 2 layout that
        // readObject expects.
        dw.writeBoolean(enabled);
        dw.writeBoolean(autoRange);
        dw.writeInt(mode);
        dw.writeInt(level);
        dw.writeInt(style);
        // unused value, kept in the stream
        dw.writeInt(0);

        dw.writeFloat(visibleRange);
    }

    @Override
    protected int getVersion() {
        // Raise this only together with a change to writeObject's layout and a matching branch in
        // readObject.
        return 2;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
