/*
 * Map symbol that draws one image from a SymbolSource, either plainly or with an outline of
 * configurable width and color. The create factory consumes its own keys from the params map and
 * builds the source from what remains. render and renderOutlined pass the image and flags to a
 * SymbolRenderer, while apply and destroy forward density changes and cleanup to the source.
 */
package o;

import android.graphics.Color;

import java.util.HashMap;

/**
 * Symbol that is drawn with an outline.
 *
 */
public final class OutlineSymbol extends SymbolBase {

    private final SymbolSource symbolSource;
    private final boolean forceDraw;
    private final boolean renderDbOnly;
    /**
     * Pixel width, never negative because create clamps it.
     */
    private final int outlineWidth;
    private final int outlineColor;

    /**
     * Factory method for {@link OutlineSymbol}
     */
    public static OutlineSymbol create(
            final int scaleType,
            final String symbolName,
            final HashMap<String, String> params,
            final String resPrefix) {
        final float defaultWidth = Utils.getInstance().readFloat(2f, true);

        // Each recognized key is removed from params, so the caller's map loses it and
        // SymbolSource.create sees only the remaining keys.
        final String cat = params.containsKey("cat") ?
                params.remove("cat") : null;
        // A missing key gives white; Color.parseColor throws IllegalArgumentException on an
        // unparseable color.
        final int outlineColor = params.containsKey("db-outline-color") ?
                Color.parseColor(params.remove("db-outline-color")) : Color.WHITE;
        final float outlineWidth = params.containsKey("db-outline-width") ?
                SymbolBase.parseFloat(params.remove("db-outline-width"), true, true) :
                defaultWidth;

        final boolean forceDraw = params.containsKey("force-draw") ?
                Utils.parseBoolean(params.remove("force-draw")) : false;

        final boolean renderDbOnly = params.containsKey("render-db-only") ?
                Utils.parseBoolean(params.remove("render-db-only")) : false;

        // assign source from prefix
        SymbolSource src = SymbolSource.create(params, resPrefix, false);
        requireSource(src);

        // Width is truncated, then clamped: 2.7 becomes 2, and -1.5 becomes -1 and then 0.
        return new OutlineSymbol(scaleType, cat, forceDraw, src, renderDbOnly,
                Math.max(0, (int) outlineWidth), outlineColor);
    }

    /**
     * Rejects a definition without a usable source with IllegalArgumentException, before any
     * symbol is built.
     */
    private static void requireSource(SymbolSource src) {
        if (src == null) {
            throw new IllegalArgumentException("Symbol has probably not defined 'src' parameter");
        }
    }

    private OutlineSymbol(int scaleType,
            String cat,
            boolean forceDraw,
            SymbolSource symbolSource,
            boolean renderDbOnly, int outlineWidth,
            int outlineColor) {
        super(scaleType, cat);

        this.symbolSource = symbolSource;
        this.forceDraw = forceDraw;
        this.renderDbOnly = renderDbOnly;
        this.outlineWidth = outlineWidth;
        this.outlineColor = outlineColor;
    }

    @Override
    public void destroy() {
        symbolSource.destroy();
    }

    @Override
    public void renderOutlined(SymbolRenderer r, Tag[] tags) {
        r.drawOutlinedSymbol(symbolSource.getImage(), symbolSource.getImageId(), level,
                forceDraw, renderDbOnly, outlineWidth, outlineColor);
    }

    @Override
    public void render(SymbolRenderer r, Tag[] tags) {
        r.drawSymbol(symbolSource.getImage(), symbolSource.getImageId(), level,
                forceDraw, renderDbOnly);
    }

    /**
     * Only the density is used; the theme and scale arguments are ignored.
     */
    @Override
    public void apply(ThemeVersion theme, float dataScale, float symbolScale, byte density) {
        symbolSource.applyDensity(density);
    }
}
