package o;

import androidx.compose.ui.Modifier;

public final class ExposedDropdownHelper {

    /**
     * Bit 0 of mask marks height as omitted, in which case it defaults to true. handle must be null.
     */
    public static Modifier exposedDropdownSize(Reprojector reprojector, Modifier constraints, boolean height, int mask, Object handle) {
        if (handle != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: exposedDropdownSize");
        }
        if ((mask & 1) != 0) {
            height = true;
        }
        return reprojector.reproject(constraints, height);
    }
}
