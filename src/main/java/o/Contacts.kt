package o

/** Contact details of an item ([Element.getContacts]): phones, e-mails and web links. */
class Contacts {

    val phones: MutableList<Track3.Link> = ArrayList()

    val emails: MutableList<Track3.Link> = ArrayList()

    val links: MutableList<Track3.Link> = ArrayList()
}
