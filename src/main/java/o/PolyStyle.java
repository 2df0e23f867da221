package o;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parsed style element representing Polygon geometry.
 */
public class PolyStyle extends Style {
    /**
     * Draw the interior of the element or not.
     */
	public boolean fill = true;
	/**
	 * Draw the outline or not.
	 */
	public boolean outline = true;
	
	/**
	 * fill and outline start as true, so a style without those elements draws both.
	 */
	public PolyStyle(ParserContext ctx) {
		super(ctx);
	}
	
	/**
	 * Parses fill and outline flags in addition to common style properties.
	 */
	public static PolyStyle parse(ParserContext ctx) {
		PolyStyle self = new PolyStyle(ctx);
		
		while(true){
			switch(ctx.getParser().next()){
			case XmlPullParser.START_TAG: {
				String el = ctx.getParser().getName();
				// Common style elements take precedence; fill and outline are checked only when
				// the element is not a common one. Names match case-insensitively.
				if(!parseCommonElement(self, el, ctx.getParser())){
					if(el.equalsIgnoreCase("fill")){
						self.fill = Flag.INSTANCE.parse(ctx.getParser().getValue());
					}else if(el.equalsIgnoreCase("outline")){
						self.outline = Flag.INSTANCE.parse(ctx.getParser().getValue());
					}
				}
				break;
			}
			// Closing tags of nested elements fall through, and parsing continues until the
			// closing PolyStyle tag or the end of the document.
			case XmlPullParser.END_TAG: {
				if(ctx.getParser().getName().equalsIgnoreCase("PolyStyle"))
					return self;
				break;
			}
			case XmlPullParser.END_DOCUMENT:
				return self;
			}
		}
	}
}
