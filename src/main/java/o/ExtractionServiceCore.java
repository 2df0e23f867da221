/*
 * Operations that AssetPackExtractionStub dispatches to; the callback proxy they receive may be
 * null.
 */
package o;

import android.os.Bundle;
import android.os.IInterface;

public interface ExtractionServiceCore extends IInterface {
    void startExtraction(Bundle bundle, ExtractionCallbackProxy extractionCallbackProxy);
    void cancelExtraction(Bundle bundle, ExtractionCallbackProxy extractionCallbackProxy);
}
