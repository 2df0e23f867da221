/*
 * Keeps a navigation track's name, limit and distance, with or without the track body, in a
 * versioned binary file in the navigation cache directory. One constructor loads from an existing
 * file, the other wraps a live Track2. save checks validity, replaces any old file with a fresh
 * one and serialises through writeObject. The field order in readObject and writeObject must stay
 * identical.
 */
package o;

import java.io.File;
import java.io.FileOutputStream;
import app.Logger4;

/**
 * Navigation track serialization.
 */
public class CachedNavigationTrack extends SerializableBase {

    private boolean persisted;
    private File file;
    private String name = "";
    private int limit = 6;

    private float distance = 0f;
    private Track2 track = null;

    private CachedNavigationTrack() {

    }

    public CachedNavigationTrack(File file, boolean persisted) {
        this();
        this.persisted = persisted;
        this.file = file;
        try {
            // Read failures are only logged, so the object keeps its defaults or any fields read
            // before the error.
            read(new ByteReader(FileUtils2.INSTANCE.readBytes(file)));
        } catch (Exception e) {
            Logger4.e(e, "CachedNavigationTrack(" + file + ", " + persisted + ")");
        }
    }

    public CachedNavigationTrack(int limit, Track2 track) {
        this();

        this.name = track.getName();
        this.limit = limit;
        this.distance = track.getStatistics().getDistance();
        this.track = track;
    }

    public String getName() {
        return name;
    }

    public float getDistance() {
        return distance;
    }

    /** Length of the cached route in metres (its distance). */
    public float getLength() {
        return distance;
    }

    /** Time the cache was stored or last used (the file's modification time). */
    public long getTime() {
        return getLastModified();
    }

    public long getLastModified() {
        if (file != null) {
            return file.lastModified();
        }

        // With no file yet, the current time is returned, so an unsaved cache looks newest.
        return System.currentTimeMillis();
    }

    public File getFile() {
        return file;
    }

    public Track2 getTrack() {
        return track;
    }

    public boolean isValid() {
        if ((name == null) || (name.length() == 0)) {
            Logger4.w("isValid(), invalid name");
            return false;
        }

        // A track needs at least two points to be kept.
        if ((track == null) || (track.getPoints().size() < 2)) {
            Logger4.w("isValid(), invalid track");
            return false;
        }

        return true;
    }

    public boolean save() {
        if (!isValid()) {
            return false;
        }

        // Delete current file.
        if (file != null) {
            // The old file is deleted before the new one is written. If writing then fails, save
            // returns false and no file holds the track.
            FileUtils2.INSTANCE.delete(file);
        }

        // Store track.
        final File dir = AppDirs.getDirCache(AppDirs.CacheDir.NAV_TRACKS);
        final long now = System.currentTimeMillis();
        // The name is the save time in milliseconds, so each save makes a new file and updates
        // this field.
        file = new File(dir, now + ".lb");
        FileUtils2.INSTANCE.createFile(file);

        FileOutputStream os = null;
        try {
            ByteWriter byteWriter = new ByteWriter();

            write(byteWriter);

            os = new FileOutputStream(file);
            byteWriter.writeTo(os);
            os.flush();
            return true;
        } catch (Exception e) {
            Logger4.e(e, "storeCurrentTrack()");
        } finally {
            if (os != null) {
                // The stream is closed whether or not writing succeeded.
                CloseQuietly.INSTANCE.close(os);
            }
        }

        return false;
    }

    @Override
    protected int getVersion() {
        return 0;
    }

    @Override
    protected void readObject(int version, ByteReader byteReader) {
        if (version == 0) {
            name = byteReader.readString();
            limit = byteReader.readInt();
            distance = byteReader.readFloat();

            // For a non-persisted load, track stays null, so isValid and save both fail.
            if (persisted) {
                track = new Track2();
                track.read(byteReader);
            }
        }
    }

    @Override
    protected void writeObject(ByteWriter byteWriter) {
        byteWriter.writeString(name);
        byteWriter.writeInt(limit);
        byteWriter.writeFloat(distance);

        // This comes last, matching the read order in readObject.
        track.write(byteWriter);
    }
}
