package o;

import com.google.android.gms.common.api.Api;

/**
 * Has no members; the options of a Play services API that takes none, without any state.
 */
public final class EmptyCallback implements Api.ApiOptions.NotRequiredOptions {
}
