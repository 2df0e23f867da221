/*
 * Interface for types exposing an AndroidX Lifecycle as a read-only property.
 */
package o

public interface LifecycleHolder  {
	public val lifecycle: androidx.lifecycle.Lifecycle
}
