/*
 * Empty class used only as a constructor parameter type; IntentReceiver ignores its value.
 */
package o;

public final class ReceiverToken {
}
