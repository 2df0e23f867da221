/*
 * Declares a callback that handles an event for a View and returns a boolean. The seven empty
 * EventData subclasses tell events apart only by their type, and each can carry an optional Bundle
 * of extras.
 */
package o;

import android.os.Bundle;
import android.view.View;

public interface ViewEventHandler {

    public static final class Event1 extends EventData {
    }

    public static final class Event2 extends EventData {
    }

    public static final class Event3 extends EventData {
    }

    public static final class Event4 extends EventData {
    }

    public static final class Event5 extends EventData {
    }

    public static final class Event6 extends EventData {
    }

    public static final class Event7 extends EventData {
    }

    public static abstract class EventData {

        /**
         * Package-private and null until setExtras is called.
         */
        Bundle extras;

        public void setExtras(Bundle bundle) {
            this.extras = bundle;
        }
    }

    boolean handle(View view, EventData eventData);
}
