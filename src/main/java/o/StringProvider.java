/*
 * Binder interface with no methods of its own; its only method is asBinder, inherited from
 * IInterface.
 */
package o;

import android.os.IInterface;

public interface StringProvider extends IInterface {
}
