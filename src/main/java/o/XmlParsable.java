/*
 * Declares one parse step that may fail with XmlPullParserException from the XML pull parser.
 */
package o;

import org.xmlpull.v1.XmlPullParserException;

interface XmlParsable {
   void parse() throws XmlPullParserException;
}
