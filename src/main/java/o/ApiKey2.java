/*
 * Immutable options holding one optional string, created through a builder, compared by that
 * string and exported as a Bundle.
 */
package o;

import android.os.Bundle;

import com.google.android.gms.common.api.Api;

import java.util.Objects;

public class ApiKey2 implements Api.ApiOptions.Optional {
	private final String api;

	private ApiKey2(String api) {
		this.api = api;
	}

	public static class Builder {
		private String api;

		private Builder() {
		}

		public ApiKey2 build() {
			return new ApiKey2(this.api);
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final ApiKey2 EMPTY = builder().build();

	@Override
	public final boolean equals(Object o) {
		if (o == this)
			return true;

		if (!(o instanceof ApiKey2))
			return false;

		ApiKey2 other = (ApiKey2) o;

		// Objects.equals treats two null values as equal, so instances without a string match each
		// other.
		return Objects.equals(this.api, other.api);
	}

	@Override
	public final int hashCode() {
		return Objects.hashCode(this.api);
	}

	public final Bundle toBundle() {
		Bundle result = new Bundle();
		// A null value leaves the bundle empty rather than storing a null entry.
		if (this.api != null)
			result.putString("api", this.api);

		return result;
	}
}
