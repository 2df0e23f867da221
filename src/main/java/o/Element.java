package o;

import java.util.List;

/**
 * A {@link SerializableBase} that is written as a part of other stored objects.
 */
public abstract class Element extends SerializableBase {

    public static final Companion Companion = new Companion();

    /** Contact details of the item (phones, e-mails, links), null when it has none. */
    private Contacts contacts;

    public Contacts getContacts() {
        return contacts;
    }

    public void setContacts(Contacts contacts) {
        this.contacts = contacts;
    }

    public static final class Companion {

        private Companion() {
        }

        public <T> List<T> read(Class<T> cls, byte[] bytes) {
            return SerializableBase.read(cls, bytes);
        }

        public void skipObject(ByteReader r) {
            SerializableBase.skip(r);
        }
    }
}
