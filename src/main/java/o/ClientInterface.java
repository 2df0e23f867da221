/*
 * Marker interface that adds no members to IInterface.
 */
package o;

import android.os.IInterface;

public interface ClientInterface extends IInterface {
}
