package o;

import android.os.Bundle;
import android.os.IInterface;

public interface EventHandler extends IInterface {
    int getVersion();

    void onEvent(String str, String str2, Bundle bundle, long j);
}
