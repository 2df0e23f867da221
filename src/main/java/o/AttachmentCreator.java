/*
 * Rebuilds an Attachment from the single string stored in a parcel and allocates typed arrays for
 * the Parcelable machinery.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.fido2.api.common.Attachment;

public final class AttachmentCreator implements Parcelable.Creator<Attachment> {
    @Override
    public final Attachment createFromParcel(Parcel parcel) {
        String attachment = parcel.readString();
        try {
            return Attachment.fromString(attachment);
        } catch (Attachment.UnsupportedAttachmentException e) {
            // Wrapped because createFromParcel cannot declare the checked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public final Attachment[] newArray(int size) {
        return new Attachment[size];
    }
}
