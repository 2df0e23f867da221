package o

import java.util.Locale

/**
 * Класс ServiceProviderElement моделирует элемент ServiceProvider.
 */
class ServiceProviderElement(q: CapabilitiesDocument) : AbstractParser<CapabilitiesDocument>(q) {
    /** Имя поставщика. */
    var providerName: String = ""
        private set

    /** Ссылка на сайт поставщика. */
    var providerSite: String = ""
        private set

    /**
     * Reads in the same order that writeObject writes. Changing only one of the two swaps the name
     * and the site.
     */
    protected override fun readObject(objectVersion: Int, reader: ObjectReader) {
        providerName = reader.readString()
        providerSite = reader.readString()
    }

    protected override fun writeObject(writer: ObjectWriter) {
        writer.writeString(providerName)
        writer.writeString(providerSite)
    }

    override fun isValid(): Boolean {
        return true
    }

    /**
     * Читает ProviderName и ProviderSite из элемента ServiceProvider.
     *
     * @param node - родительский XML-узел.
     */
    override fun parse(node: Node) {
        node.parseChildren("ServiceProvider") { element: Node, name: String ->
            if (name.lowercase(Locale.ROOT) == "providername") {
                providerName = element.text
            } else if (name.lowercase(Locale.ROOT) == "providersite") {
                // The site comes from the (xlink:) href attribute, not from the text. A missing href gives
                // an empty string.
                providerSite = element.attr("href", ignoreNameSpace = true) ?: ""
            }
        }
    }

    protected override fun getVersion(): Int = 1
}
