/*
 * Renders each character of a given set once, in white, into its own bitmap and packs the bitmaps
 * with GlyphBitmapList. draw later renders strings by finding each character's index in chars and
 * drawing the bitmap at that index. The default set is printable ASCII, and the GERMAN, FRENCH and
 * TURKISH strings are provided for building larger sets. Duplicate characters are removed before
 * rendering so that a character's index in chars equals its bitmap index, which draw relies on.
 */
package o;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Point;

public class TextGlyphAtlas {

    public static final String GERMAN_CHARS = new String(new char[] {
            '\u00C4', '\u00D6', '\u00DC', '\u00E4', '\u00F6', '\u00FC', '\u00DF'
    });

    public static final String FRENCH_CHARS = new String(new char[] {
            '\u00C0', '\u00C2', '\u00C6', '\u00C8', '\u00C9', '\u00CA', '\u00CB',
            '\u00CE', '\u00CF', '\u00D4', '\u0152', '\u00D9', '\u00DB', '\u00DC',
            '\u0178', '\u00C7', '\u00E0', '\u00E2', '\u00E6', '\u00E8', '\u00E9',
            '\u00EA', '\u00EB', '\u00EE', '\u00EF', '\u00F4', '\u0153', '\u00F9',
            '\u00FB', '\u00FC', '\u00FF', '\u00E7'
    });

    public static final String TURKISH_CHARS = new String(new char[] {
            '\u00E7', '\u00C7', '\u011F', '\u011E', '\u0131', '\u0130', '\u00F6',
            '\u00D6', '\u015F', '\u015E', '\u00FC', '\u00DC'
    });

    public final String chars;
    public final GlyphBitmapList bitmaps = new GlyphBitmapList();

    /**
     * Line height is ascent plus leading plus descent, while baseline is measured from the font's
     * top, which can lie above the ascent.
     */
    public final int lineHeight;
    private final int baseline;

    private final int glyphIndices[];
    private final Point tempPoint = new Point();

    public TextGlyphAtlas(Paint defaultPaint) {
        this(defaultPaint, " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ`1234567890-=~!@#$%^&*()_+[]{}\\|:;\"\'<>,.?/");
    }

    public TextGlyphAtlas(Paint defaultPaint, String chars) {
        this.chars = removeDuplicateChars(chars);
        glyphIndices = new int[chars.length()];

        Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

        Paint whitePaint = new Paint(defaultPaint);
        whitePaint.setColor(0xFFFFFFFF);

        FontMetricsInt fontMetrics = whitePaint.getFontMetricsInt();
        lineHeight = -fontMetrics.ascent + fontMetrics.leading + fontMetrics.descent;
        baseline = -fontMetrics.top;
        // Every glyph bitmap gets this full top-to-bottom height, so all glyphs put their baseline
        // on the same row.
        int height = fontMetrics.bottom - fontMetrics.top;

        // one bitmap per distinct char, so that indices match this.chars
        for (int i = 0; i < this.chars.length(); i++) {
            String ch = this.chars.substring(i, i+1);
            // The measured advance is truncated to whole pixels.
            int width = (int) whitePaint.measureText(ch);
            // Characters with no measurable width still get a 1x1 bitmap so bitmap indices stay
            // aligned with chars.
            if (width <= 0 || height <= 0) {
                Bitmap bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
                bitmaps.add(bitmap);
            } else {
                Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawText(ch, 0, baseline, whitePaint);
                bitmaps.add(bitmap);
            }
        }
        bitmaps.pack(GlyphBitmapList.DEFAULT_PACKING);
    }

    /**
     * Keeps the first occurrence of each character, so "abca" becomes "abc". Each pass deletes the
     * later copies of the current character, so the length checked by the loop shrinks as it runs.
     */
    private String removeDuplicateChars(String chars) {
        StringBuilder unique = new StringBuilder(chars);
        for (int i = 0; i < unique.length(); i++) {
            String curStr = unique.substring(i, i+1);
            int startIndex = i + 1;
            int index = -1;
            while ((index = unique.indexOf(curStr, startIndex)) != -1) {
                unique.deleteCharAt(index);
            }
        }
        return unique.toString();
    }

    public void draw(GlSprite sprite, String text, int x, int y, int flags, Color2 tint) {
        // Converts y from a baseline position to a bitmap top, because each glyph's baseline lies
        // baseline pixels below its bitmap's top.
        y -= baseline;
        for (int i = 0; i < text.length(); i++) {
            char curChar = text.charAt(i);
            // Because chars has no duplicates, this index is also the bitmap's index in bitmaps.
            int glyphIndex = chars.indexOf(curChar);
            if (glyphIndex == -1) { // unknown char
                glyphIndex = chars.indexOf('?');
            }
            // If '?' is not in the set either, the character is skipped and x does not advance.
            if (glyphIndex != -1) {
                // The x of the point returned by bitmaps.draw is added to x as the advance for the
                // next glyph.
                x += bitmaps.draw(sprite, glyphIndex, x, y, flags, false, tint).x;
            }
        }
    }
}
