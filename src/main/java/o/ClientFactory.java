/*
 * Builds ClientChannel objects as PB instances; the one-argument form uses ApiKey2.write.
 */
package o;

import android.content.Context;

public class ClientFactory {
    public static ClientChannel create(Context context) {
        return create(context, ApiKey2.write);
    }

    public static ClientChannel create(Context context, ApiKey2 apiKey2) {
        return new PB(context, apiKey2);
    }
}
