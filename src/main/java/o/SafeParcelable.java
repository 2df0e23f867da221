package o;

/**
 * Adds no members; it is only a named subtype of ParcelableContract.
 */
public interface SafeParcelable extends ParcelContracts.ParcelableContract {
}
