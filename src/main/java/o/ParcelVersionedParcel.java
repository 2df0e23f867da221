/*
 * Writes versioned fields into an Android Parcel as records made of a size int, a field id int and
 * the payload, and reads them back by scanning those records. Writing is setOutputField, then the
 * value writers, then closeField or the next setOutputField, which fills in the size of the record
 * just written. Reading calls readField to leave the parcel just after a matching record header,
 * then the matching reader.
 */
package o;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.versionedparcelable.VersionedParcel;

import java.lang.reflect.Method;

public class ParcelVersionedParcel extends VersionedParcel {

    /**
     * Maps each field id being written to the offset of its size placeholder, so closeField can go
     * back and fill it in.
     */
    private final SparseIntArray positionMap = new SparseIntArray();
    private final Parcel parcel;
    private final int startPosition;
    private final int endPosition;
    private final String prefix;
    private int currentFieldId = -1;
    /**
     * Read cursor holding the offset of the next record header; readField moves it forward by each
     * record's size.
     */
    private int currentPosition;
    private int currentFieldTag = -1;

    private ParcelVersionedParcel(Parcel parcel, int start, int end, String prefix,
                                  setFilters<String, Method> readCache, setFilters<String, Method> writeCache,
                                  setFilters<String, java.lang.Class> readParcelCreators) {
        super(readCache, writeCache, readParcelCreators);
        this.parcel = parcel;
        this.startPosition = start;
        this.endPosition = end;
        this.currentPosition = start;
        this.prefix = prefix;
    }

    public ParcelVersionedParcel(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new setFilters<String, Method>(),
             new setFilters<String, Method>(), new setFilters<String, java.lang.Class>());
    }

    @Override
    public boolean readField(int fieldId) {
        while (currentPosition < endPosition) {
            if (currentFieldTag == fieldId) {
                return true;
            } else if (String.valueOf(currentFieldTag).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }

            // Seek to the record header, read its size and tag, then move the cursor past the
            // whole record; the parcel itself stays just after the tag, where the payload begins.
            parcel.setDataPosition(currentPosition);
            int size = parcel.readInt();
            currentFieldTag = parcel.readInt();
            currentPosition += size;
        }

        return currentFieldTag == fieldId;
    }

    @Override
    public void setOutputField(int fieldId) {
        closeField();
        currentFieldId = fieldId;
        positionMap.put(fieldId, parcel.dataPosition());
        writeInt(0); // dummy, will hold size of field
        writeInt(fieldId);
    }

    @Override
    public void closeField() {
        int currentFieldId = this.currentFieldId;
        if (currentFieldId >= 0) {
            int currentPosition = positionMap.get(currentFieldId);
            int position = parcel.dataPosition();
            parcel.setDataPosition(currentPosition);
            // The size includes the header: a record begun at offset 100 that holds one int ends
            // at 112, so 12 is written, and then the position is restored for further writes.
            parcel.writeInt(position - currentPosition);
            parcel.setDataPosition(position);
        }
    }

    @Override
    public VersionedParcel createSubParcel() {
        Parcel p = parcel;
        int pos = p.dataPosition();
        // A sub-parcel ends where the current record ends, or at this parcel's end if no record
        // has been read yet.
        int end = currentPosition == startPosition ? endPosition : this.currentPosition;
        return new ParcelVersionedParcel(p, pos, end, prefix + "  ", mReadCache, mWriteCache,
                                mParcelizerCache);
    }

    @Override
    public void writeByteArray(byte[] bytes) {
        if (bytes != null) {
            parcel.writeInt(bytes.length);
            parcel.writeByteArray(bytes);
        } else {
            // -1 marks null; readByteArray turns any negative length back into null.
            parcel.writeInt(-1);
        }
    }

    @Override
    public void writeInt(int val) {
        parcel.writeInt(val);
    }

    @Override
    public void writeString(String val) {
        parcel.writeString(val);
    }

    @Override
    public void writeParcelable(Parcelable p) {
        parcel.writeParcelable(p, 0);
    }

    @Override
    public void writeBoolean(boolean val) {
        parcel.writeInt(val ? 1 : 0);
    }

    @Override
    public void writeCharSequence(CharSequence val) {
        TextUtils.writeToParcel(val, parcel, 0);
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public byte[] readByteArray() {
        int len = parcel.readInt();
        if (len < 0) {
            return null;
        } else {
            byte[] bytes = new byte[len];
            parcel.readByteArray(bytes);
            return bytes;
        }
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return parcel.readParcelable(getClass().getClassLoader());
    }

    @Override
    public boolean readBoolean() {
        return parcel.readInt() != 0;
    }
}
