/*
 * Describes the columns of a layer as an ordered list of attributes, along with the index of its
 * geometry column, the geometry type, the id column name and a coordinate system code. The id,
 * geometry, attachments and created columns are found by name or by index. They are left out of
 * getAttributes unless asked for, and canMove refuses them. insertAttribute, removeAttribute and
 * moveAttribute shift currentIndex so that it keeps pointing at the geometry column. A scheme can
 * be read from a shapefile by load, copied by setDefinition or reconciled with another by merge.
 * It is also written and read in a versioned binary form, where readObject must read fields in the
 * same order writeObject writes them.
 */
package o;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.ElementList;
import app.Logger4;
import app.ReservedColumn;

public class LayerScheme extends Element {
    /** Column of the attachments of a feature. */
    public static final String COLUMN_ATTACH = "lg_attach";
    /** Column of the time a feature was created. */
    public static final String COLUMN_CREATED = "lg_created";
    /** WGS 84. */
    public static final int DEFAULT_CRS = 4326;

    /**
     * Column order is list order, and every int index taken or returned by this class is a
     * position in this list.
     */
    @ElementList(entry = "attribute", inline = true, type = SchemeAttribute.class)
    public List<SchemeAttribute> mAttrs = new ArrayList();
    /**
     * Position of the geometry column in mAttrs, or -1 when there is none; addGeometry sets it and
     * the index-changing methods keep it in step.
     */
    private int currentIndex = -1;
    /**
     * Starts from the app's default index setting. It is copied, written, read and compared in
     * equals, but nothing in this class interprets it.
     */
    private int savedIndex = AppSettings.INSTANCE.defaultIndexSetting().resolveValue().intValue();
    private Geometry.Type geometryType = null;
    /**
     * Only the name is kept; getIdColumnIndex looks it up again on each call, case-insensitively.
     */
    private String idColumn = ReservedColumn.ID.name();
    private int crsId = DEFAULT_CRS;
    // name and file of an imported scheme, not stored
    private String name = "";
    private String fileName = "";

    /**
     * Only a path whose extension is "shp", in any case, is read; any other path shows a message
     * and yields null. If the reader skipped attributes, a warning with the file name and the
     * skipped count is shown, but the scheme is still returned.
     */
    public static LayerScheme load(String path, Charset charset, boolean strict) throws IOException {
        if (FileUtils2.INSTANCE.getExtension(path).equalsIgnoreCase("shp")) {
            ShapefileLoader reader = new ShapefileLoader(path, charset, strict);
            LayerScheme scheme = reader.readSchema();
            // the file, and its name offered as the layer's
            if (scheme != null) {
                scheme.setFileName(path);
                scheme.setName(FileUtils2.INSTANCE.getBaseName(path));
            }
            // A skipped count of zero or less means everything was read, so no notice is shown.
            if (reader.getSkipped() <= 0) {
                return scheme;
            }
            new UserNotice(AppContext.INSTANCE.getContext(), UserNotice.Level.WARNING).setMessage(ResourceUtils.getString(com.dradenia.locus.core.gis.R.string.file_schema_invalid_attributes, FileUtils2.INSTANCE.getFileName(path), Integer.valueOf(reader.getSkipped()))).show();
            return scheme;
        }
        ErrorLogger.showMessage("T:Import '" + path + "' is not yet supported");
        return null;
    }

    public int size() {
        return this.mAttrs.size();
    }

    public List<SchemeAttribute> getAttributes(boolean includeCurrent) {
        return getAttributes(includeCurrent, false, false, false);
    }

    /**
     * includeCurrent covers both the geometry and the id column, while flagged, attachments and
     * created columns each have their own switch. For columns [id, name, geom (current 2),
     * lg_attach], getAttributes(false) returns only [name].
     */
    public List<SchemeAttribute> getAttributes(boolean includeCurrent, boolean includeAttachments, boolean includeFlagged, boolean includeCreated) {
        ArrayList result = new ArrayList();
        for (int i = 0; i < this.mAttrs.size(); i++) {
            if ((i != getCurrentIndex() && i != getIdColumnIndex() || includeCurrent) && ((!isFlagged(i) || includeFlagged) && ((i != getAttachmentsIndex() || includeAttachments) && (i != getCreatedIndex() || includeCreated)))) {
                result.add(this.mAttrs.get(i));
            }
        }
        return result;
    }

    public SchemeAttribute getAttribute(String name) {
        // A null name throws NullPointerException here rather than returning null.
        if (name.isEmpty()) {
            return null;
        }
        try {
            // An unknown name makes indexOfName return -1, and get(-1) throws
            // IndexOutOfBoundsException, which is turned into null below.
            return getAttribute(indexOfName(name));
        } catch (IndexOutOfBoundsException unused) {
            return null;
        }
    }

    /**
     * Like getAttribute, with outer blanks of the name ignored; null for null.
     */
    public SchemeAttribute findAttribute(String name) {
        if (name == null) {
            return null;
        }
        return getAttribute(name.trim());
    }

    public SchemeAttribute getAttribute(int i) {
        return this.mAttrs.get(i);
    }

    public String getAttributeId(int i) {
        return this.mAttrs.get(i).getId();
    }

    public String getName(int i) {
        return this.mAttrs.get(i).getName();
    }

    public String getAlias(int i) {
        return this.mAttrs.get(i).getAlias();
    }

    /**
     * Despite its name, this sets the alias of the attribute; the column name stays as it is.
     */
    public void setName(int i, String alias) {
        this.mAttrs.get(i).setAlias(alias);
    }

    /**
     * Matching ignores case and the first match wins, so with duplicate names the later ones are
     * never found.
     */
    public int indexOfName(String name) {
        int size = this.mAttrs.size();
        for (int i = 0; i < size; i++) {
            if (this.mAttrs.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Works like indexOfName but on aliases, and flagged attributes never match.
     */
    public int indexOfAlias(String alias) {
        int size = this.mAttrs.size();
        for (int i = 0; i < size; i++) {
            if (this.mAttrs.get(i).getAlias().equalsIgnoreCase(alias) && !this.mAttrs.get(i).isFlagged()) {
                return i;
            }
        }
        return -1;
    }

    public AttributeType getType(int i) {
        return this.mAttrs.get(i).getType();
    }

    /**
     * Flagged attributes do not count, so a type present only in hidden columns gives false.
     */
    public boolean hasType(AttributeType type) {
        int size = this.mAttrs.size();
        for (int i = 0; i < size; i++) {
            if (this.mAttrs.get(i).getType() == type && !isFlagged(i)) {
                return true;
            }
        }
        return false;
    }

    public int getFlags(int i) {
        return this.mAttrs.get(i).getFlags();
    }

    public void addAttribute(String name, AttributeType type) {
        addAttribute(name, name, type);
    }

    public void addAttribute(String name, String alias, AttributeType type) {
        // The type's factory gives the attribute subclass for that type; appending at the end
        // leaves currentIndex valid.
        SchemeAttribute attribute = (SchemeAttribute) type.getFactory().create();
        attribute.setName(name);
        attribute.setAlias(alias);
        addAttribute(attribute);
    }

    public void addAttribute(String name, AttributeType type, int flags) {
        SchemeAttribute attribute = (SchemeAttribute) type.getFactory().create();
        attribute.setName(name);
        attribute.setAlias(name);
        attribute.setFlags(flags);
        addAttribute(attribute);
    }

    /**
     * Appends without checking for an existing attribute of the same name.
     */
    public void addAttribute(SchemeAttribute attribute) {
        this.mAttrs.add(attribute);
    }

    /**
     * Inserting at or before the geometry column shifts it: with current 2, inserting at 2 moves
     * the geometry to 3. With current -1, no valid i shifts it.
     */
    private void insertAttribute(int i, SchemeAttribute attribute) {
        int current = this.currentIndex;
        if (i <= current) {
            this.currentIndex = current + 1;
        }
        this.mAttrs.add(i, attribute);
    }

    /**
     * Removing the geometry column itself clears both currentIndex and geometryType. Removing an
     * earlier column moves it back by one, so current 3 becomes 2 after removing 1.
     */
    public SchemeAttribute removeAttribute(int i) {
        SchemeAttribute removed = this.mAttrs.remove(i);
        int current = this.currentIndex;
        if (i == current) {
            this.currentIndex = -1;
            this.geometryType = null;
        } else if (i < current) {
            this.currentIndex = current - 1;
        }
        return removed;
    }

    public boolean isDeleted(int i) {
        return this.mAttrs.get(i).isDeleted();
    }

    public void setDeleted(int i, boolean deleted) {
        this.mAttrs.get(i).setDeleted(deleted);
    }

    public int getIdColumnIndex() {
        return indexOfName(this.idColumn);
    }

    public String getIdColumn() {
        return this.idColumn;
    }

    /**
     * The id column is added as the first, an integer one, when the scheme has none of the name.
     */
    public void setIdColumn(String column) {
        this.idColumn = column;
        if (indexOfName(column) < 0) {
            // Goes through insertAttribute, so currentIndex moves up by one when the geometry
            // column exists.
            insertAttribute(0, new SchemeAttribute(column, column, AttributeType.INTEGER));
        }
    }

    public Integer getCrs() {
        return Integer.valueOf(this.crsId);
    }

    public int getCrsId() {
        return this.crsId;
    }

    public void setCrsId(int id) {
        this.crsId = id;
    }

    public String name() {
        return this.name;
    }

    public void setName(String schemeName) {
        this.name = schemeName;
    }

    public String fileName() {
        return this.fileName;
    }

    public void setFileName(String path) {
        this.fileName = path;
    }

    /**
     * The id, geometry, attachments and created columns keep their places.
     */
    public boolean canMove(int from, int to) {
        // Both positions must be in range and neither may be reserved. moveAttribute checks only
        // the range, so callers test this first.
        return from >= 0 && from < this.mAttrs.size() && to >= 0 && to < this.mAttrs.size() && !isReserved(from) && !isReserved(to);
    }

    private boolean isReserved(int i) {
        // Missing reserved columns give -1, which never equals an in-range i.
        return i == getIdColumnIndex() || i == this.currentIndex || i == getAttachmentsIndex() || i == getCreatedIndex();
    }

    /**
     * Makes this scheme a copy of the given one; nothing changes for null.
     */
    public void setDefinition(LayerScheme dataScheme) {
        if (dataScheme == null) {
            return;
        }
        // The attributes are copied one by one, so later edits to either scheme do not reach the
        // other. The imported name and file are not taken over.
        this.mAttrs.clear();
        for (SchemeAttribute attribute : dataScheme.mAttrs) {
            this.mAttrs.add(attribute.copy());
        }
        this.currentIndex = dataScheme.currentIndex;
        this.savedIndex = dataScheme.savedIndex;
        this.geometryType = dataScheme.geometryType;
        this.idColumn = dataScheme.idColumn;
        this.crsId = dataScheme.crsId;
    }

    /**
     * Called once the scheme is read from the database: columns that other GIS programs add
     * ("qg__...") are flagged, so they are kept but not shown.
     */
    public void onSchemeRead() {
        for (SchemeAttribute attribute : this.mAttrs) {
            // The prefix test is case-sensitive.
            if (attribute.getName().startsWith("qg__")) {
                attribute.setFlagged(true);
            }
        }
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public int getSavedIndex() {
        return this.savedIndex;
    }

    public void setSavedIndex(int index) {
        this.savedIndex = index;
    }

    public String getCurrentName() {
        // With no geometry column, currentIndex is -1 and this throws IndexOutOfBoundsException.
        return this.mAttrs.get(this.currentIndex).getName();
    }

    public Geometry.Type getGeometryType() {
        return this.geometryType;
    }

    /**
     * An existing geometry column is replaced in place at currentIndex. Otherwise the new one is
     * appended and currentIndex points at the last slot. The new attribute is marked.
     */
    public void addGeometry(String name, Geometry.Type geometryType) {
        Logger4.d("addGeometry(" + name + ", " + geometryType + "), current: " + this.currentIndex + ", " + this.mAttrs.size());
        SchemeAttribute attribute = (SchemeAttribute) AttributeType.GEOMETRY.getFactory().create();
        attribute.setName(name);
        attribute.setAlias(name);
        attribute.setMarked(true);
        int i = this.currentIndex;
        if (i >= 0) {
            this.mAttrs.set(i, attribute);
        } else {
            this.mAttrs.add(attribute);
            this.currentIndex = this.mAttrs.size() - 1;
        }
        this.geometryType = geometryType;
    }

    public int getAttachmentsIndex() {
        // The "lg_attach" name is preferred, and "attachments_item" is used only when it is
        // absent.
        int indexOfName = indexOfName("lg_attach");
        if (indexOfName >= 0) {
            return indexOfName;
        }
        int indexOfName2 = indexOfName("attachments_item");
        return indexOfName2 >= 0 ? indexOfName2 : -1;
    }

    public int getCreatedIndex() {
        int indexOfName = indexOfName("lg_created");
        if (indexOfName >= 0) {
            return indexOfName;
        }
        return -1;
    }

    public boolean isMarked(int i) {
        return this.mAttrs.get(i).isMarked();
    }

    public boolean isFlagged(int i) {
        return this.mAttrs.get(i).isFlagged();
    }

    public void setFlag(int i, boolean flagged) {
        this.mAttrs.get(i).setFlagged(flagged);
    }

    /**
     * Names are matched exactly through hash sets, so case counts here, unlike in indexOfName. Own
     * attributes missing from the other scheme are removed. The other's new attributes are
     * appended as the same objects, not copies. Attributes in both keep their own settings and
     * order.
     */
    public void merge(LayerScheme dataScheme) {
        HashSet ownNames = new HashSet(this.mAttrs.size());
        for (SchemeAttribute attribute : this.mAttrs) {
            ownNames.add(attribute.getName());
        }
        HashSet otherNames = new HashSet(this.mAttrs.size());
        for (SchemeAttribute attribute : dataScheme.mAttrs) {
            otherNames.add(attribute.getName());
        }
        ArrayList added = new ArrayList();
        for (SchemeAttribute attribute : dataScheme.mAttrs) {
            if (!ownNames.contains(attribute.getName())) {
                added.add(attribute);
            }
        }
        ArrayList removed = new ArrayList();
        for (SchemeAttribute attribute : this.mAttrs) {
            if (!otherNames.contains(attribute.getName())) {
                removed.add(attribute);
            }
        }
        Iterator removedIterator = removed.iterator();
        while (removedIterator.hasNext()) {
            // remove(Object) drops the first element equal to the given attribute.
            this.mAttrs.remove((SchemeAttribute) removedIterator.next());
        }
        Iterator addedIterator = added.iterator();
        while (addedIterator.hasNext()) {
            SchemeAttribute attribute = (SchemeAttribute) addedIterator.next();
            if (attribute.getName().startsWith("qg__")) {
                attribute.setFlagged(true);
            }
            addAttribute(attribute);
        }
    }

    public boolean isSameSchema(LayerScheme dataScheme) {
        if (dataScheme == null) {
            Logger4.w("isSameAsDatabaseSchema(), invalid parameter");
            return false;
        } else if (this.mAttrs.size() == dataScheme.mAttrs.size()) {
            return true;
        } else {
            Logger4.w("isSameAsDatabaseSchema(), count of mAttrs do not match");
            return false;
        }
    }

    public boolean moveAttribute(int from, int to) {
        if (from < 0 || from >= this.mAttrs.size() || to < 0 || to >= this.mAttrs.size()) {
            return false;
        }
        // Remove-then-insert: the attribute ends up exactly at index to, and those between shift
        // by one.
        SchemeAttribute attribute = this.mAttrs.get(from);
        this.mAttrs.remove(from);
        this.mAttrs.add(to, attribute);
        int current = this.currentIndex;
        // A move from after the geometry column to before it pushes the geometry back: with
        // current 3, moving 5 to 1 makes it 4.
        if (from > current && to < current) {
            this.currentIndex = current + 1;
        }
        int shifted = this.currentIndex;
        // A move from before it to after it pulls the geometry forward: with current 3, moving 1
        // to 5 makes it 2.
        if (from < shifted && to > shifted) {
            this.currentIndex = shifted - 1;
        }
        return true;
    }

    public void replaceDateAttributes() {
        for (int i = 0; i < size(); i++) {
            SchemeAttribute attribute = getAttribute(i);
            // Only DateAttribute instances whose type is DATE are swapped for a converted form
            // without time, at the same position.
            if ((attribute instanceof DateAttribute) && attribute.getType() == AttributeType.DATE) {
                ConvertedDateAttribute converted = ((DateAttribute) attribute).toConverted();
                converted.setTimeIncluded(false);
                // Removing then inserting at the same i leaves currentIndex where it was when i is
                // not the geometry column: with current 4 and i 2, it goes to 3 and then back to
                // 4.
                removeAttribute(i);
                insertAttribute(i, converted);
            }
        }
    }

    /**
     * Equal schemes have equal attributes in the same order, the same geometry, id column and
     * coordinate system; the name and file of an imported scheme do not count.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LayerScheme)) {
            return false;
        }
        LayerScheme dataScheme = (LayerScheme) obj;
        return this.mAttrs.equals(dataScheme.mAttrs) && this.currentIndex == dataScheme.currentIndex && this.savedIndex == dataScheme.savedIndex && this.geometryType == dataScheme.geometryType && this.idColumn.equals(dataScheme.idColumn) && this.crsId == dataScheme.crsId;
    }

    @Override
    public int hashCode() {
        // Uses a subset of the fields compared in equals, so equal schemes always hash alike.
        return (this.mAttrs.hashCode() * 31 + this.currentIndex) * 31 + this.crsId;
    }

    @Override
    public String toString() {
        // Lists each attribute on its own line as index, name, type and marked flag.
        StringBuilder sb = new StringBuilder("DataScheme [");
        int size = this.mAttrs.size();
        for (int i = 0; i < size; i++) {
            SchemeAttribute attribute = this.mAttrs.get(i);
            sb.append("  ");
            sb.append(i);
            sb.append(": ");
            sb.append(attribute.getName());
            sb.append(", ");
            sb.append(attribute.getType().toString());
            sb.append(", ");
            sb.append(attribute.isMarked());
            sb.append("\n");
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    protected void readObject(int version, ByteReader byteReader) {
        // legacy list, read and discarded
        byteReader.readList(DateAttribute.class);
        // Version 0 data carries no attribute list, so the scheme is left with no attributes.
        this.mAttrs.clear();
        this.currentIndex = byteReader.readInt();
        this.savedIndex = byteReader.readInt();
        int geometryOrdinal = byteReader.readInt();
        // The -1 written for a null geometry type, or any other out-of-range ordinal, reads back
        // as null.
        if (geometryOrdinal < 0 || geometryOrdinal >= Geometry.Type.values().length) {
            this.geometryType = null;
        } else {
            this.geometryType = Geometry.Type.values()[geometryOrdinal];
        }
        if (version > 0) {
            this.mAttrs.clear();
            int count = byteReader.readInt();
            for (int i = 0; i < count; i++) {
                this.mAttrs.add(SchemeAttribute.readAttribute(byteReader));
            }
        }
        // version 2 adds the id column and the coordinate system
        if (version > 1) {
            // Data of version 0 or 1 lacks these fields, so the id column and coordinate system
            // keep their current values.
            this.idColumn = byteReader.readString();
            this.crsId = byteReader.readInt();
        }
    }

    @Override
    protected void writeObject(ByteWriter byteWriter) {
        // empty legacy list
        byteWriter.writeList((List) null);
        // The field order here must match readObject exactly, because the stream has no field
        // tags.
        byteWriter.writeInt(this.currentIndex);
        byteWriter.writeInt(this.savedIndex);
        Geometry.Type geometryType = this.geometryType;
        if (geometryType == null) {
            byteWriter.writeInt(-1);
        } else {
            byteWriter.writeInt(geometryType.ordinal());
        }
        // The count goes first so that readObject knows how many attributes follow.
        byteWriter.writeInt(this.mAttrs.size());
        int size = this.mAttrs.size();
        for (int i = 0; i < size; i++) {
            SchemeAttribute.writeAttribute(byteWriter, this.mAttrs.get(i));
        }
        byteWriter.writeString(this.idColumn);
        byteWriter.writeInt(this.crsId);
    }

    @Override
    protected int getVersion() {
        // Passed to readObject as version, where values above 0 and above 1 turn on the attribute
        // list and the id and coordinate fields.
        return 2;
    }
}
