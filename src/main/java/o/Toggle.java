/*
 * On/off query; ToggleHolder casts its stored flag to this type.
 */
package o;

public interface Toggle {
    boolean isOn();
}
