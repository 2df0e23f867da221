/*
 * Builds ShaderData from an XML resource by creating a builder from the parser's attributes, then
 * parsing nodes until the end.
 */
package common

import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.util.Xml

fun parseShaderData(
        theme: Resources.Theme,
        r: Resources,
        parser: XmlResourceParser): ShaderData {
    val attrs = Xml.asAttributeSet(parser)
    val type = ShaderXmlParser(parser)
    var density = ShaderXmlParsing.createBuilder(type, r, theme, attrs)
    var innerStops = 0
    while (!ShaderXmlParsing.isAtEnd(parser)) {
        // The returned stop count feeds the next node's call.
        innerStops = ShaderXmlParsing.parseNode(type, r, attrs, theme, density, innerStops)
        parser.next()
    }
    return density.build()
}
