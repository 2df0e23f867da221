/*
 * Exposes a boolean flag built by FlagsBuilder for the measurement package URI through
 * withVersion, defaulting to false.
 */
package o;

public final class ClickIdentifierControlFlag implements Toggle {
    public static final FlagValue CLICK_IDENTIFIER_CONTROL;

    @Override
    public boolean isEnabled() {
        // Unboxing throws NullPointerException if the stored value is null.
        return (Boolean) CLICK_IDENTIFIER_CONTROL.get();
    }

    static {
        CLICK_IDENTIFIER_CONTROL = new FlagsBuilder(MeasurementUris.forPackage("com.google.android.gms.measurement")).withVersion().booleanFlag("measurement.service.click_identifier_control", false);
    }
}
