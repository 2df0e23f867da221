package o;

public final class ExposedDropdownHelper {

    /**
     * Bit 0 of i marks height as omitted, in which case it defaults to true. obj must be null.
     */
    public static DropdownSize exposedDropdownSize(Reprojector $this, DropdownSize constraints, boolean height, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: exposedDropdownSize");
        }
        if ((i & 1) != 0) {
            height = true;
        }
        return $this.exposedDropdownSize(constraints, height);
    }
}
