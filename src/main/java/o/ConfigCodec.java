/*
 * Holds no fields; constructing it only reads FlagValue.currentVersion into a local.
 */
package o;

public final class ConfigCodec {
    public ConfigCodec(ConstantsHolder constants, byte[] bytes) {
        int version = FlagValue.currentVersion;
    }
}
