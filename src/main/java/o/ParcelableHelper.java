/*
 * Converts SafeParcelable objects to and from raw Parcel bytes, and adds Intent-extra and Base64
 * string forms on top of those bytes. The other methods all go through marshall and unmarshall.
 */
package o;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable.Creator;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.util.Base64Utils;

public final class ParcelableHelper {

	public static <T extends SafeParcelable> T getFromIntent(Intent intent, String name, Creator<T> creator) {
		byte[] bytes = intent.getByteArrayExtra(name);
		// A missing extra gives null instead of a failure inside unmarshall.
		if (bytes == null) {
			return null;
		} else {
			return unmarshall(bytes, creator);
		}
	}

	public static <T extends SafeParcelable> T fromBase64(String base64, Creator<T> creator) {
		byte[] bytes = Base64Utils.decode(base64);
		return unmarshall(bytes, creator);
	}

	public static <T extends SafeParcelable> T unmarshall(byte[] bytes, Creator<T> creator) {
		Preconditions.checkNotNull(creator);
		Parcel p = Parcel.obtain();
		p.unmarshall(bytes, 0, bytes.length);
		// Rewinds to the start after loading the bytes so the creator reads from the first byte.
		p.setDataPosition(0);
		T o = creator.createFromParcel(p);
		// The Parcel came from the shared pool via obtain and is handed back only after the object
		// has been built.
		p.recycle();
		return o;
	}

	public static <T extends SafeParcelable> void putInIntent(T t, Intent intent, String name) {
		byte[] bytes = marshall(t);
		intent.putExtra(name, bytes);
	}

	public static <T extends SafeParcelable> byte[] marshall(T t) {

		Parcel p = Parcel.obtain();
		t.writeToParcel(p, 0);
		byte[] bytes = p.marshall();
		p.recycle();
		return bytes;
	}

	public static <T extends SafeParcelable> String toBase64(T t) {

		byte[] bytes = marshall(t);
		return Base64Utils.encode(bytes);
	}

}
