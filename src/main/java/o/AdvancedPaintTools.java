/*
 * Builds a set of shared static Paint objects once, when the class loads, and hands out the one
 * that matches a paint kind, a usage and the current contrast, darken and lighten preferences. The
 * static initializer reads a text size through a reflective call and a color level from
 * preferences. It sets up basePaint and derives every other paint from it by copying. PaintHolder
 * copies whatever getPaintForType returns before changing alpha or blend mode. The other helpers
 * push alpha or mode into a MapLayer, fill a spinner with the offered blend modes, and map modes
 * to ordinals and back.
 */
package o;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.view.View;
import android.widget.Spinner;

import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.List;
import app.Logger4;

public class AdvancedPaintTools {

    public static interface ModeListener {

        public void onModeSelected(Mode mode);
    }

    public AdvancedPaintTools() {
    }

    /**
     * Passes null as the mode argument and keeps the holder's current anti-aliasing, then
     * refreshes so the layer redraws.
     */
    public static void setAlpha(MapLayer mapLayer, int alpha) {
        mapLayer.setAlpha(alpha, null, mapLayer.getPaintHolder().isAntiAliased());
        mapLayer.refresh();
    }

    /**
     * Keeps the holder's current alpha and anti-aliasing and changes only the mode; the refresh
     * afterward makes the layer redraw with it.
     */
    public static void setMode(MapLayer mapLayer, Mode mode) {
        mapLayer.setAlpha(mapLayer.getPaintHolder().getAlpha(), mode, mapLayer.getPaintHolder().isAntiAliased());
        mapLayer.refresh();
    }

    /**
     * The list starts with a disabled entry at position 0 that never gets setMode, followed by six
     * blend modes in a fixed order. The listener resolves the picked position back to a mode
     * through this same list.
     */
    public static void setupSpinner(Spinner spinner, Mode initialMode, final ModeListener listener) {
        List<SpinnerItem> modes = new ArrayList<SpinnerItem>();
        SpinnerItem item = new SpinnerItem(-1L);
        item.setLabel(R.string.disabled);
        modes.add(item);
        addMode(modes, Mode.MULTIPLY);
        addMode(modes, Mode.SRC_IN);
        addMode(modes, Mode.SRC_OUT);
        addMode(modes, Mode.SRC_ATOP);
        addMode(modes, Mode.DARKEN);
        addMode(modes, Mode.LIGHTEN);
        ListSpinnerAdapter<SpinnerItem> adapter = new ListSpinnerAdapter<>(spinner.getContext(), modes);
        spinner.setAdapter(adapter);
        // The first match wins; if initialMode matches no entry, the index stays 0 and the
        // disabled entry is selected.
        int index = 0;
        final int count = modes.size();
        for (int i = 0; i < count; i++) {
            if (modes.get(i).getMode() == initialMode) {
                index = i;
                break;
            }
        }
        spinner.setSelection(index);
        spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            public void onItemSelected(android.widget.AdapterView<?> adapterview, View view, int pos,
                                       long l) {
                Mode newMode = (Mode) modes.get(pos).getMode();
                listener.onModeSelected(newMode);
            }

            public void onNothingSelected(android.widget.AdapterView<?> adapterview) {
            }
        });
    }

    private static void addMode(List<SpinnerItem> modes, Mode mode) {
        final SpinnerItem item = new SpinnerItem(0L);
        // The label is looked up by the lowercase enum name, e.g. MULTIPLY becomes multiply.
        item.setLabel(o.FileUtils2.Labels.getLocalized(mode.name().toLowerCase(), true));
        item.setMode(mode);
        modes.add(item);
    }

    /**
     * Null becomes -1 and any other mode its ordinal; indexToMode reverses this, e.g. -1 gives
     * back null.
     */
    public static int modeToIndex(Mode mode) {
        if (mode == null) {
            return -1;
        } else {
            return mode.ordinal();
        }
    }

    public static Mode indexToMode(int index) {
        // Any index outside 0..values().length-1, including the -1 that modeToIndex gives for
        // null, returns null.
        if (index < 0 || index >= Mode.values().length) {
            return null;
        } else {
            return Mode.values()[index];
        }
    }

    public static Paint getDefaultPaint() {
        return getPaintForType(PaintHolder.Kind.MAP, PaintHolder.Usage.IMAGE);
    }

    /**
     * The paint bitmaps drawn over the map (compass, markers) use: the shared one of PaintStyles.
     */
    public static Paint bitmapPaint() {
        return PaintStyles.INSTANCE.bitmapPaint();
    }

    /** Same as {@link #bitmapPaint()}. */
    public static Paint getBitmapPaint() {
        return bitmapPaint();
    }

    /**
     * BASIC ignores the usage and gets basePaint. For MAP, contrast wins over darken, which wins
     * over lighten; with none set, images get basePaint and text gets titlePaint. The returned
     * Paint is shared, so callers copy it before changing it.
     */
    static Paint getPaintForType(PaintHolder.Kind kind, PaintHolder.Usage usage) {
        switch (kind) {
            case BASIC:
                return basePaint;
            case MAP:
                switch (usage) {
                    case IMAGE:
                        if (PrefsRegistry.INSTANCE.getPrefs().isContrast())
                            return filteredPaint;
                        if (PrefsRegistry.INSTANCE.getPrefs().isDarken())
                            return darkenPaint;
                        if (PrefsRegistry.INSTANCE.getPrefs().isLighten())
                            return lightenPaint;
                        return basePaint;
                    case TEXT:
                        if (PrefsRegistry.INSTANCE.getPrefs().isContrast())
                            return filteredTitlePaint;
                        if (PrefsRegistry.INSTANCE.getPrefs().isDarken())
                            return darkenTitlePaint;
                        if (PrefsRegistry.INSTANCE.getPrefs().isLighten())
                            return lightenTitlePaint;
                        return titlePaint;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Reached when a kind and usage pair matches no case; it logs and falls back to basePaint
        // instead of failing.
        Logger4.w("AdvancedPaintTools", "getPaintForType(" + kind + ", " + usage
                + "), special paint combination not defined");
        return basePaint;
    }

    /**
     * Truncated from the float read at class load, e.g. 12.7 becomes 12; every paint copied from
     * basePaint inherits it as text size.
     */
    public static int textSize;
    private static final Paint basePaint;
    private static final Paint darkenPaint;
    private static final Paint darkenTitlePaint;
    private static final Paint filteredPaint;
    private static final Paint filteredTitlePaint;
    private static final Paint lightenPaint;
    private static final Paint lightenTitlePaint;
    private static final Paint titlePaint;

    static {
        try {
            // text size is resolved reflectively
            float size;
            try {
                java.lang.Object[] args = {12.0F};
                // Invokes the static method read(float) of the named class with 12.0 and uses the
                // Float it returns as the text size.
                size = (java.lang.Float) java.lang.Class.forName("o.access$300")
                        .getMethod("read", float.class).invoke(null, args);
            } catch (Throwable e) {
                // Reflection wraps an exception thrown inside read in an
                // InvocationTargetException, so its cause is rethrown when present, and the
                // reflective error itself otherwise.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            textSize = (int) size;

            // This one color level gives the text color of all four title paints.
            int index = HardwareButtonPrefs.INSTANCE.getColorPref().getValue().intValue();
            basePaint = new Paint();
            basePaint.setColor(0xff000000);
            basePaint.setTextSize(textSize);
            basePaint.setStyle(android.graphics.Paint.Style.FILL);
            basePaint.setFilterBitmap(true);
            // Each title paint copies its partner and so inherits its text size, style and color
            // filter, then overrides color, anti-aliasing and alignment. basePaint must therefore
            // be fully set up before these copies are made.
            titlePaint = new Paint(basePaint);
            titlePaint.setColor(ThemeColors.INSTANCE.colorForLevel(index));
            titlePaint.setAntiAlias(true);
            titlePaint.setTextAlign(android.graphics.Paint.Align.CENTER);

            filteredPaint = new Paint(basePaint);
            filteredPaint.setColorFilter(new
                    ColorMatrixColorFilter(ColorMatrices.base()));

            filteredTitlePaint = new Paint(filteredPaint);
            filteredTitlePaint.setColor(ThemeColors.INSTANCE.
                    colorForLevel(index));
            filteredTitlePaint.setAntiAlias(true);
            filteredTitlePaint.setTextAlign(android.graphics.
                    Paint.Align.CENTER);

            darkenPaint = new Paint(basePaint);
            darkenPaint.setColorFilter(new
                    ColorMatrixColorFilter(ColorMatrices.adjust(
                    10.0F,
                    -50.0F,
                    0.0F, 0)));

            darkenTitlePaint = new Paint(darkenPaint);
            darkenTitlePaint.setColor(ThemeColors.INSTANCE.
                    colorForLevel(index));
            darkenTitlePaint.setAntiAlias(true);
            darkenTitlePaint.setTextAlign(android.graphics.
                    Paint.Align.CENTER);

            lightenPaint = new Paint(basePaint);
            lightenPaint.setColorFilter(new
                    ColorMatrixColorFilter(ColorMatrices.adjust(
                    0.0F,
                    50.0F,
                    0.0F, 0)));

            lightenTitlePaint = new Paint(lightenPaint);
            lightenTitlePaint.setColor(ThemeColors.INSTANCE.
                    colorForLevel(index));
            lightenTitlePaint.setAntiAlias(true);
            lightenTitlePaint.
                    setTextAlign(android.graphics.Paint.Align.CENTER);
        } catch (Throwable t) {
            // Rethrows whatever the block threw, unchanged; the JVM then fails class loading,
            // reporting anything that is not an Error as ExceptionInInitializerError.
            throw sneakyThrow(t);
        }
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
