/*
 * Holds a KML style's colour, draw order and icon, which parseTag fills in tag by tag. Callers can
 * read or change the colour's alpha and scale it onto a Paint.
 */
package o;

import android.graphics.Color;
import android.graphics.Paint;
import app.Logger4;

public class KmlStyle extends KmlElement {
   public int color;
   public int drawOrder;
   public KmlIcon icon;

   protected KmlStyle(KmlNode node, KmlElement parent) {
      super(node, parent);
      // Defaults to opaque white until a color tag is parsed.
      this.color = Color.parseColor("#ffffffff");
   }

   /**
    * Returns true when the tag was consumed, either by the shared tag handling or by one of the
    * three tags here, and false for anything else so the caller can handle it. A colour that fails
    * to parse is logged and the previous colour is kept.
    */
   protected boolean parseTag(String tag, KmlNode node) {
      if (!this.parseCommonTag(tag, node)) {
         if (tag.equalsIgnoreCase("color")) {
            try {
               this.color = ColorParser.parseColor(node.getContent().asString());
            } catch (Exception e) {
               Logger4.e(e, "KmlOverlay", "parse(" + node + "), tag:" + tag);
            }
         } else if (tag.equalsIgnoreCase("drawOrder")) {
            this.drawOrder = NumberParser.INSTANCE.parseInt(node.getContent().asString());
         } else {
            if (!tag.equalsIgnoreCase("icon")) {
               return false;
            }

            this.icon = KmlIcon.parse(node);
         }
      }

      return true;
   }

   public int getAlpha() {
      return Color.alpha(this.color);
   }

   public void setAlpha(int alpha) {
      this.color = ColorTools.INSTANCE.withAlpha(this.color, alpha);
   }

   public void applyAlpha(Paint paint, float factor) {
      // Scales the stored alpha and truncates the result: alpha 200 with factor 0.5 gives 100, and
      // with factor 0.333 gives 66.
      paint.setAlpha((int)((float)this.getAlpha() * factor));
   }
}
