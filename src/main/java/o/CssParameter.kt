package o

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text
import org.simpleframework.xml.util.Match

/**
 * One SLD "CssParameter": a named style property (such as "fill" or "stroke-width") and its text
 * value. The property name is the pattern a [org.simpleframework.xml.util.Resolver] looks it up by.
 */
@Root(name = "CssParameter")
data class CssParameter(
    @field:Attribute(name = "name")
    var property: String = "",

    @field:Text(required = false)
    var value: String = ""
) : Match {

    override fun getPattern(): String = property

    /**
     * Text value of the property.
     */
    fun read(): String = value
}
