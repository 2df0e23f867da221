/*
 * Service interface whose methods each take a package name, one or more Bundles or a List, and an
 * ExtractionCallback2 that receives the outcome. getSession and getPackStates have overloads with
 * one or two Bundles, getPackStates also accepts a List, and startExtraction and cancelExtraction
 * take two Bundles.
 */
package o;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

public interface ExtractionService2 extends IInterface {
    void getSession(String packageName, Bundle bundle, Bundle bundle2, ExtractionCallback2 extractionCallback);
    void getSession(String packageName, Bundle bundle, ExtractionCallback2 extractionCallback);
    void getPackStates(String packageName, Bundle bundle, Bundle bundle2, ExtractionCallback2 extractionCallback);
    void getPackStates(String packageName, Bundle bundle, ExtractionCallback2 extractionCallback);
    void getPackStates(String packageName, List list, Bundle bundle, ExtractionCallback2 extractionCallback);
    void startExtraction(String packageName, Bundle bundle, Bundle bundle2, ExtractionCallback2 extractionCallback);
    void cancelExtraction(String packageName, Bundle bundle, Bundle bundle2, ExtractionCallback2 extractionCallback);
}
