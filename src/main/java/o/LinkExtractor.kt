package o

/** Web links found in the contact details of an item. */
object LinkExtractor {

    /**
     * Links of the web addresses among the e-mails and phones of [contacts] (an entry given as
     * "www..." or "http..." where an address or a number was meant); none for no contacts.
     */
    @JvmStatic
    fun extract(contacts: Contacts?): List<ExtraData.Link> {
        if (contacts == null) return emptyList()
        return (contacts.emails + contacts.phones)
            .filter { it.href.startsWith("http", true) || it.href.startsWith("www.", true) }
            .map { ExtraData.Link(it.text, it.href) }
    }
}
