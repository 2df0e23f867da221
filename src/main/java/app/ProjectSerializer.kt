/*
 * Reads and writes layer lists and project documents as XML through a SimpleXML Persister, which
 * each public method builds anew via createSerializer. The Persister joins two pieces. A custom
 * tree strategy picks the concrete layer class on read from a "type" attribute and drops empty or
 * reserved values on write. A matcher turns Charset, Boolean, ArrayList and three enum types into
 * strings. Import methods catch any exception, log it at error level when the default category
 * allows it, and return null; export methods let the serializer's exceptions reach the caller.
 */
package app

import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.util.ArrayList
import org.simpleframework.xml.Serializer
import org.simpleframework.xml.core.AttributeException
import org.simpleframework.xml.core.ElementException
import org.simpleframework.xml.core.InstantiationException
import org.simpleframework.xml.core.PathException
import org.simpleframework.xml.core.Persister
import org.simpleframework.xml.core.RootException
import org.simpleframework.xml.core.TextException
import org.simpleframework.xml.core.UnionException
import org.simpleframework.xml.stream.Format
import org.simpleframework.xml.stream.InputNode
import org.simpleframework.xml.stream.NodeMap
import org.simpleframework.xml.stream.OutputNode
import org.simpleframework.xml.strategy.Type
import org.simpleframework.xml.strategy.TreeStrategy
import org.simpleframework.xml.strategy.Value
import org.simpleframework.xml.transform.Matcher
import org.simpleframework.xml.transform.Transform
import android.graphics.PorterDuff.Mode
import o.CssParameter as TextElement
import o.Layer
import o.Layer as LayerContent
import o.LayerType
import o.ImportSource
import o.Project
import o.SchemeAttribute as LayerProperty
import o.Setting
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Layers and projects are persisted using the SimpleXML library. We create here the necessary serializers and transformations.
 */
object ProjectSerializer {

    /**
     * Changes the parent strategy only for values of the exact Layer class on read, and for
     * skipped values, Charsets and Layers on write; every other case falls through to
     * TreeStrategy.
     */
    private class SafeTreeStrategy : TreeStrategy() {

        /**
         * Value returned when a Layer is read; because isReference is false, the persister builds
         * an object of getType's class itself and keeps it through setValue and getValue.
         */
        private class NodeValue(private val node: NodeMap<*>?) : Value {
            private var stored: Any? = null

            override fun getLength(): Int {
                return 0
            }

            // The concrete class is taken from the element's "type" attribute
            override fun getType(): Class<*> {
                // A missing node or a missing "type" attribute gives null here, so the !! below
                // throws, and the import methods catch that.
                val typeName = node?.get("type")?.value
                val layerType = LayerType.fromKey(typeName!!)
                // The class is taken from an instance made from the type's description, so the
                // element is read as whatever concrete class that instance has.
                return layerType.description().newInstance().javaClass
            }

            override fun getValue(): Any? {
                return stored
            }

            override fun setValue(value: Any?) {
                stored = value
            }

            override fun isReference(): Boolean {
                return false
            }
        }

        // Reports the runtime class of the value so it is written as its actual type
        private class ValueType(private val value: Any?) : Type {
            override fun <T : Annotation?> getAnnotation(type: Class<T>?): T? {
                return null
            }

            override fun getType(): Class<*> {
                return value!!.javaClass
            }
        }

        /**
         * The declared type must equal Layer exactly; a field declared as a Layer subclass takes
         * the parent's path.
         */
        override fun read(type: Type?, node: NodeMap<*>?, map: MutableMap<Any?, Any?>?): Value? {
            return if (type?.type == LayerContent::class.java) {
                NodeValue(node)
            } else {
                super.read(type, node, map)
            }
        }

        override fun write(type: Type?, value: Any?, node: NodeMap<*>?, map: MutableMap<Any?, Any?>?): Boolean {
            // A value is skipped when it is a Layer whose isEmpty is true, a property whose key
            // equals the name of the GEOMETRY reserved column, a text element whose read() is
            // empty, or a zero-length String.
            val skipElement = (value as? LayerContent)?.isEmpty() == true || value as? LayerProperty != null && value.getKey() == ReservedColumn.GEOMETRY.name
                    || value as? TextElement != null && value.read().isEmpty()
                    || value as? String != null && value.isEmpty()
            return if (skipElement) {
                // Remove the element so it is left out of the output
                (node?.node as? OutputNode)?.remove()
                // Returning true tells the persister the node is already handled, so nothing more
                // is written for that value.
                true
            } else if (value is Charset || value as? LayerContent != null) {
                // Passing the value's own type instead of the declared one makes the parent
                // strategy record the concrete class whenever it differs from the field's type.
                super.write(ValueType(value), value, node, map)
            } else {
                super.write(type, value, node, map)
            }
        }
    }


    /**
     * A Charset is written as its display name and read back with Charset.forName, which throws
     * for an unknown or unsupported name.
     */
    private class CharsetTransform : Transform<Charset> {
        @Throws(Exception::class)
        override fun read(value: String?): Charset {
            return Charset.forName(value)
        }

        @Throws(Exception::class)
        override fun write(value: Charset?): String? {
            return value?.displayName()
        }
    }

    /**
     * Does the same conversion as CharsetTransform; the matcher sends the Charset class itself
     * here.
     */
    private class CharsetClassTransform : Transform<Charset> {
        @Throws(Exception::class)
        override fun read(value: String?): Charset {
            return Charset.forName(value)
        }

        @Throws(Exception::class)
        override fun write(value: Charset?): String? {
            return value?.displayName()
        }
    }

    /**
     * Stores a string list as a single value joined with "|". On read the text is split on "|", so
     * a stored element that contains "|" comes back as several elements.
     */
    private class StringListTransform : Transform<List<String>> {
        @Throws(Exception::class)
        override fun read(value: String?): List<String>? {
            return value?.split("|")
        }

        @Throws(Exception::class)
        override fun write(value: List<String>?): String? {
            return value?.joinToString("|")
        }
    }

    private class BooleanTransform : Transform<Boolean> {
        @Throws(Exception::class)
        override fun read(value: String?): Boolean? {
            // Accepts exactly "true" or "false" first, then an integer where only 1 means true.
            // For example "1" gives true, "0" or "2" give false, and "yes" gives null.
            return value?.toBooleanStrictOrNull()
                ?: value?.toIntOrNull()?.let { it == 1 }
        }

        @Throws(Exception::class)
        override fun write(value: Boolean?): String? {
            return value?.toString()
        }
    }

    /**
     * Kinds are stored by key(); read returns null when no kind, or more than one kind, has that
     * key.
     */
    private class ObjectEnumTransform : Transform<Setting.Kind> {
        @Throws(Exception::class)
        override fun read(value: String?): Setting.Kind? {
            return Setting.Kind.values().singleOrNull { v: Setting.Kind -> v.key() == value }
        }

        @Throws(Exception::class)
        override fun write(value: Setting.Kind?): String? {
            return value?.key()
        }
    }

    /**
     * Writes the label in lower case, while read looks for a permission whose label equals the
     * text exactly and returns null if none or several do.
     */
    private class IOEnumTransform : Transform<Project.Permission> {
        @Throws(Exception::class)
        override fun read(value: String?): Project.Permission? {
            return Project.Permission.values().singleOrNull { v: Project.Permission -> v.label == value }
        }

        @Throws(Exception::class)
        override fun write(value: Project.Permission?): String? {
            return value?.label?.lowercase()
        }
    }

    /**
     * Blend modes are stored by lowercase enum name, for example SRC_OVER as "src_over". Enum
     * names are unique, so read finds at most one match.
     */
    private class IndexOutOfBoundsEnumTransform : Transform<Mode> {
        @Throws(Exception::class)
        override fun read(value: String?): Mode? {
            return Mode.values().singleOrNull { v: Mode -> v.name.lowercase() == value }
        }

        @Throws(Exception::class)
        override fun write(value: Mode?): String? {
            return value?.name?.lowercase()
        }
    }

    /**
     * Builds a new Persister on every call, so no serializer instance is shared between
     * operations.
     */
    private fun createSerializer(): Serializer {
        val strategy = SafeTreeStrategy()
        // Cases are checked in order, so a class whose generic superclass is Charset reaches
        // CharsetTransform before the exact-class checks. Returning null leaves the type to
        // SimpleXML's default handling.
        val matcher = Matcher { type: Class<*>? ->
            when {
                type!!.genericSuperclass == Charset::class.java -> CharsetTransform()
                type == Boolean::class.javaObjectType || type == Boolean::class.javaPrimitiveType -> BooleanTransform()
                type == Charset::class.java -> CharsetClassTransform()
                // Only the exact class ArrayList matches, so other List implementations are not
                // turned into a "|"-joined string.
                type == ArrayList::class.java -> StringListTransform()
                type == Project.Permission::class.java ->  IOEnumTransform()
                type == Setting.Kind::class.java -> ObjectEnumTransform()
                type == Mode::class.java -> IndexOutOfBoundsEnumTransform()
                else -> null
            }
        }
        // Output is indented by two spaces per nesting level.
        val format = Format(2)
        return Persister(strategy, matcher, format)

    }

    fun importLayer(source: ImportSource): List<Layer>? {
        return try {
            // The stream is closed by use even when parsing throws; the result is the layers of
            // the parsed LayerList.
            source.openStream().use { stream ->
                createSerializer().read(LayerList::class.java, stream).layers()
            }
        } catch (ex: Exception) {
            val logger = LogCategory.default
            // Logs only when the default category's minimum priority is at or below error level;
            // the same check guards every import method.
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(ex, LogFormatter.format(logger, null), "importLayer($source)")
            }
            null
        }
    }

    @Throws(
        IOException::class, AttributeException::class, ElementException::class, InstantiationException::class,
        PathException::class, RootException::class, TextException::class, UnionException::class
    )
    fun exportLayer(layer: Layer, file: File) {
        // Wraps the single layer in a LayerList, so the file has the same root element that
        // importLayer expects.
        createSerializer().write(LayerList(listOf(layer)), file)
    }

    fun importProject(file: File): ProjectDocument? {
        return try {
            // Reads the document straight from the file; like the stream variant, it returns null
            // after logging any failure.
            createSerializer().read(ProjectDocument::class.java, file)
        } catch (ex: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(ex, LogFormatter.format(logger, null), "importProject($file)")
            }
            null
        }
    }

    fun importProject(source: ImportSource): ProjectDocument? {
        return try {
            source.openStream().use { stream ->
                createSerializer().read(ProjectDocument::class.java, stream)
            }
        } catch (ex: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(ex, LogFormatter.format(logger, null), "importProject($source)")
            }
            null
        }
    }

    @Throws(
        IOException::class, AttributeException::class, ElementException::class, InstantiationException::class,
        PathException::class, RootException::class, TextException::class, UnionException::class
    )
    fun exportProject(project: Project, file: File) {
        // Only the project's file version, permission and layers go into the document; no other
        // project state is written.
        createSerializer().write(
            ProjectDocument(version = project.fileVersion, kind = project.permission, layers = project.layers),
            file
        )
    }

    fun importVersion(file: File): Int? {
        var version: Int? = null
        try {
            // Parses the whole project document only to take its version; if parsing fails,
            // version keeps its initial null and that is returned.
            version = createSerializer().read(ProjectDocument::class.java, file).version()
        } catch (ex: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(ex, LogFormatter.format(logger, null), "import($file)")
            }
        }
        return version
    }
}
