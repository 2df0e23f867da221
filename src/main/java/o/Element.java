package o;

import java.util.List;

/**
 * A {@link SerializableBase} that is written as a part of other stored objects.
 */
public abstract class Element extends SerializableBase {

    public static final Companion Companion = new Companion();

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
