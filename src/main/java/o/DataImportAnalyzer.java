/*
 * Analyzes one or more import files when constructed and keeps the totals for callers to query.
 * The constructor passes each name to analyzeFile. A zip is unpacked through ZipExtractor and each
 * extracted name is analyzed in turn; any other file is handed to the matching FileImporter, which
 * fills a fresh Counts. Each per-file Counts is stored in results under its name and merged into
 * the shared counts total. The first name that cannot be analyzed clears the ok flag and stops the
 * loop. If nothing was counted and the single input ends in .zip, a ZipInfo is kept as a fallback
 * result.
 */
package o;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.dradenia.android.library.core.utils.io.zip.UtilsZip;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;
import app.Logger4;

public class DataImportAnalyzer {

    // zip result
    private ZipInfo zipResult;

    // general result
    private final Hashtable<String, Counts> results;
    /**
     * Running totals merged from every per-file Counts. Its ok flag is the analyzer's validity,
     * set by the constructor loop and overridable through setValid.
     */
    private final Counts counts;

    public boolean hasZipResult() {
        return getZipResult() != null;
    }

    public ZipInfo getZipResult() {
        return zipResult;
    }

    public boolean isValid() {
        return counts.ok;
    }

    public void setValid(boolean valid) {
            counts.ok = valid;
    }

    /**
     * Negative counts are clamped to zero, so addZipCount(-3) leaves zipCount unchanged.
     */
    public void addZipCount(int count) {
            if (count < 0) {
                    count = 0;
            }
            counts.zipCount += count;
    }

    /**
     * Same clamping as addZipCount, applied to fileCount.
     */
    public void addFileCount(int count) {
            if (count < 0) {
                    count = 0;
            }
            counts.fileCount += count;
    }

    public DataImportAnalyzer() {
        this(new String[]{});
    }

    public DataImportAnalyzer(String fileName) {
        this(new String[]{fileName});
    }

    @SneakyThrows
    public DataImportAnalyzer(String[] fileNames) {
        // logging is switched by a flag that is read by reflection
        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
        // Each debug log call runs only when the static boolean field RatingCompat of the class
        // returned by ClassLookup.find is true.
        if (((Class<?>) ClassLookup.find(4 - Color.alpha(0), (char) View.MeasureSpec.getSize(0),
                262 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)))
                .getField("RatingCompat").getBoolean(null)) {
            Logger4.d("DataImportAnalyzer(" + Arrays.toString(fileNames) + ")");
        }
        counts = new Counts();
        results = new Hashtable<>();
        try {
            // With an empty array this loop does nothing, so ok stays false and the analyzer is
            // invalid.
            for (String fileName : fileNames) {
                if (analyzeFile(fileName)) {
                    counts.ok = true;
                } else {
                    counts.ok = false;
                    // Stop at the first failing name; later names are skipped, and totals keep
                    // what earlier names added.
                    break;
                }
            }

            // check if valid result
            if ((!hasResults()) && (fileNames.length == 1) && fileNames[0].toLowerCase(Locale.ROOT).endsWith(".zip")) {
                // Fallback when nothing was counted from exactly one name ending in .zip (any
                // case): the zip is described by a ZipInfo instead, which is kept only if it
                // reports itself valid.
                ZipInfo info = new ZipInfo(new ZipSource(fileNames[0]));
                if (info.isValid()) {
                    zipResult = info;
                }
            }
        } catch (Exception ex) {
            // Any exception marks the result invalid; counts gathered before the failure are kept.
            counts.ok = false;
            Logger4.e(ex, "DataImportAnalyzer(" + Arrays.toString(fileNames) + ")");
        }

        float minVolume = AudioTrack.getMinVolume();
        if (((Class<?>) ClassLookup.find(3 - ImageFormat.getBitsPerPixel(0),
                (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                261 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)))
                .getField("RatingCompat").getBoolean(null)) {
            Logger4.d("analyze done, result:" + getZipCount() + ", " + getFileCount() + ", " + getZipResult());
        }
    }

    private boolean analyzeFile(String fileName) throws IllegalAccessException, NoSuchFieldException {
        int threadValue = 4 - (Process.getThreadPriority(0) + 20 >> 6);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (((Class<?>) ClassLookup.find(threadValue,
                (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1),
                ExpandableListView.getPackedPositionType(0L) + 261))
                .getField("RatingCompat").getBoolean(null)) {
            Logger4.d("analyzeFile(" + fileName + ")");
        }
        // Null or empty names fail at once, which stops the constructor loop or analyzeZip.
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        // Zips are expanded rather than given to an importer, and the zip name reports success
        // even if an extracted entry fails.
        if (UtilsZip.isZipFile(new File(fileName))) {
            analyzeZip(fileName);
            return true;
        }

        // get import manager for file
        FileImporter reader = FileImporter.manager.findImporter(new File(fileName));
        // No importer for this file means failure.
        if (reader == null) {
            return false;
        }

        // do the analysis
        Counts localResult = new Counts();
        // The entry is stored before analysis, so if analyze throws it stays in results with ok
        // false and is not merged. A repeated name replaces the earlier entry, while the totals
        // include both.
        results.put(fileName, localResult);
        reader.analyze(localResult, fileName);
        localResult.ok = true;
        // merge adds only the four counters and never copies ok, so the total's ok is decided by
        // the constructor loop.
        counts.merge(localResult);
        return true;
    }

    private void analyzeZip(String fileName) throws IllegalAccessException, NoSuchFieldException {
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        int positionValue = 4 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
        char sizeValue = (char) View.resolveSize(0, 0);
        long elapsedCpuTime = Process.getElapsedCpuTime();
        if (((Class<?>) ClassLookup.find(positionValue, sizeValue,
                262 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)))
                .getField("RatingCompat").getBoolean(null)) {
            Logger4.d("analyzeZip(" + fileName + ")");
        }
        // Each extracted path is analyzed in turn, and a nested zip recurses again; the loop stops
        // at the first entry that fails.
        List<String> fileNames = ZipExtractor.INSTANCE.extract(new File(fileName), false);
        for (String oneName : fileNames) {
            if (!analyzeFile(oneName)) {
                return;
            }
        }
    }

    public boolean hasResults() {
        return (getZipCount() > 0) || (getFileCount() > 0);
    }

    public int getZipCount() {
        return counts.zipCount;
    }

    public int getFileCount() {
        return counts.fileCount;
    }

    /**
     * True when at least one stored result is a single file and none has more than one file
     * together with a zip. For example, {a: 1 file, b: 3 files and 2 zips} returns false because
     * of b.
     */
    public boolean isConsistent() {
        if (results.size() <= 0) {
            return false;
        }

        // fill counters
        int singleCount = 0;
        for (String oneResult : results.keySet()) {
            Counts oneCount = results.get(oneResult);
            if (oneCount.isSingleFile()) {
                singleCount++;
            } else {
                if ((oneCount.fileCount != 0) && (oneCount.zipCount != 0)) {
                    if ((oneCount.fileCount > 1) && (oneCount.zipCount > 0)) {
                        return false;
                    }
                }
            }
        }

        // check counters
        return singleCount > 0;
    }

    /**
     * Usable means valid and having counted at least one directory or zip; files alone are not
     * enough.
     */
    public boolean isUsable() {
        if (!isValid()) {
            return false;
        } else {
            return (counts.dirCount != 0) || (getZipCount() != 0);
        }
    }

    /**
     * An invalid analysis always reports needing files; a valid one does only if some file was
     * counted.
     */
    public boolean needsFiles() {
        if (!isValid()) {
                return true;
        }
        return (counts.fileCount > 0);
    }

    // Counts
    public static class Counts {
        private int zipCount = 0;
        private int dirCount = 0;
        private int errorCount = 0;
        private int fileCount = 0;
        private boolean ok = false;

        /**
         * Package-private, so Counts objects are created only within this package; importers fill
         * them through the add methods.
         */
        Counts() {
        }

        public void addZip() {
            addZips(1);
        }

        private void addZips(int count) {
            if (count < 0) {
                    count = 0;
            }
            zipCount += count;
        }

        public void addDir() {
            dirCount++;
        }

        public void addError() {
            errorCount++;
        }

        public void addFile() {
            fileCount++;
        }

        /**
         * Exactly one file; the zip condition holds for any non-negative zip count.
         */
        private boolean isSingleFile() {
            return (fileCount == 1) && (zipCount >= 0);
        }

        private void merge(Counts anotherCount) {
            zipCount += anotherCount.zipCount;
            dirCount += anotherCount.dirCount;
            errorCount += anotherCount.errorCount;
            fileCount += anotherCount.fileCount;
        }
    }
}
