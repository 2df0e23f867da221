package o

/** Contact details of an item ([Element.getContacts]): phones, e-mails and web links. */
class Contacts {

    val phones: MutableList<ExtraData.Link> = ArrayList()

    val emails: MutableList<ExtraData.Link> = ArrayList()

    val links: MutableList<ExtraData.Link> = ArrayList()
}
