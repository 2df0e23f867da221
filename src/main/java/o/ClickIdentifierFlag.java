/*
 * Boolean flag with default false, created once at class load through a FlagsBuilder over a parsed
 * URI; value unboxes the stored flag's result on each call.
 */
package o;

public final class ClickIdentifierFlag implements BooleanFlag2 {

    public static final FlagValue FLAG;

    @Override
    public final boolean value() {
        return (Boolean) FLAG.get();
    }
    static {
        final FlagsBuilder flagsBuilder = new FlagsBuilder(MeasurementUris.parse("com.google.android.gms.measurement"));
        FLAG = flagsBuilder.build().booleanFlag("measurement.client.click_identifier_control.dev", false);
    }
}
