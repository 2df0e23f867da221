/*
 * Imports one or more files through a callback-driven pipeline. importFiles wraps the whole run in
 * callback.start and callback.finish, and importPath wraps each top-level path in onFileStart and
 * onFileEnd. A ZIP archive is extracted into a folder under the import root. Its listed parts are
 * then either imported again as nested archives or parsed one by one and deleted, while a plain
 * file goes straight to parseFile. parseFile picks a parser from the detected file type and builds
 * an ImportJob for it. Failures are logged rather than rethrown.
 */
package o;

import com.dradenia.android.library.core.utils.io.zip.UtilsZip;
import com.dradenia.locus.core.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import app.Logger4;

public class DataImporter {

    // PUBLIC SECTION

    public static void importFile(File file, ImportCallback callback) {
        // Wraps the single file in a one-element array so it gets the same start/finish handling
        // as a batch.
        importFiles(new File[]{file}, callback);
    }

    public static void importFiles(File[] files, ImportCallback callback) {
        // An exception from one file stops the rest of the array, but finish still runs in the
        // finally block, even when start itself throws.
        try {
            // file parsing start
            callback.start();

            // parse all given files
            for (File file : files) {
                importPath(file, callback);
            }

        } catch (java.lang.Exception e) {
            Logger4.e(e, "parseFiles(" + Arrays.toString(files) + ")");
        } finally {
            // file parsing finish
            callback.finish();
        }
    }


    private static void importPath(File file, ImportCallback callback) {
        callback.onFileStart(file.getAbsolutePath());
        // Computed once here, so the extraction folder and every part parsed below share the same
        // relative import directory.
        String importDir = DataImporter.getImportDir(file);

        // check if file is archive
        if (UtilsZip.isZipFile(file)) {
            File fileTemp = new File(AppPaths.getImportRoot(), importDir);
            // Each of the five extension groups is extracted separately into the same temporary
            // folder. The sum counts the files that matched any group, so zero means nothing of a
            // supported extension was extracted.
            int zipContentCount =
                    UtilsZip.extractFiles(file, fileTemp, FileExtensionSets.SETS.getFirstGroup(), false).size()
                    + UtilsZip.extractFiles(file, fileTemp, FileExtensionSets.SETS.getSecondGroup(), false).size()
                    + UtilsZip.extractFiles(file, fileTemp, FileExtensionSets.SETS.getThirdGroup(), false).size()
                    + UtilsZip.extractFiles(file, fileTemp, FileExtensionSets.SETS.getFourthGroup(), false).size()
                    + UtilsZip.extractFiles(file, fileTemp, FileExtensionSets.SETS.getFifthGroup(), false).size();

            List<String> listPart = ArchiveParts.PARTS.list(file, true);
            // Recursion happens only when nothing was extracted and every listed part is a ZIP.
            // Each nested archive then gets its own onFileStart/onFileEnd pair and its own import
            // directory.
            if (zipContentCount == 0 && isPackOfArchives(listPart)) {
                for (String partPath : listPart) {
                    importPath(new File(partPath), callback);
                }

            } else {
                // parse separate archives
                for (String partPath : listPart) {
                    File partFile = new File(partPath);
                    // The outer archive is passed as archivedFile, so the job's folder name comes
                    // from the archive rather than the extracted part. The extracted count travels
                    // along as the job's flags.
                    parseFile(partFile, file, callback, importDir, zipContentCount);
                    // remove temporary file
                    FileHelper.FILES.delete(partFile);
                }
            }
        } else {
            // For a plain file, the file is its own archivedFile and the flags are zero.
            parseFile(file, file, callback, importDir, 0);
        }
        callback.onFileEnd(file.getAbsolutePath());
    }

    private static boolean isPackOfArchives(List<String> listPart) {
        // An empty part list never counts as a pack of archives.
        if (listPart.size() == 0) {
            return false;
        }

        try {
            for (String partPath : listPart) {

                File file = new File(partPath);
                // A single part that is not a ZIP makes the whole list fail the check.
                if (!UtilsZip.isZipFile(file)) {
                    return false;
                }
            }
        } catch (java.lang.Exception e) {
            Logger4.e(e, "isPackOfArchives(" + listPart + ")");
        }
        return true;
    }

    /**
     * Parse specified file.
     *
     * @param file         file to parse
     * @param archivedFile in case that file has been opened from archive, then fill this object
     *                     with original parent archive file
     */
    private static void parseFile(File file, File archivedFile, ImportCallback callback, String importDir, int flags) {
        try {
            // basic check
            if (file.exists() && file.length() >= 5) {
                // Lets the callback veto individual files before any type detection is done.
                if (!callback.canImport(file)) {
                    // skip this file from import
                    return;
                }

                FileType type = FileType.detect(file);

                if (type == null ) {
                    // unknown data type
                    Logger4.e(null, "Unknown data type, file:" + file);

                    // The user sees the generic "unknown" string followed by the file name.
                    Toasts.INSTANCE.show(ResourceUtils.getString(R.string.unknown) + ": " + file.getName(), Toasts.Length.LONG);
                    return;
                }

                // A format other than BINARY or XML matches neither branch, so nothing is parsed.
                if (type.getFormat() == FileType.Format.BINARY) {
                    ImportJob job = ImportJob.fromBinary(file, importDir, DataImporter.toFolderName(archivedFile));
                    job.setFlags(flags);

                    type.parse(job, callback);
                } else if (type.getFormat() == FileType.Format.XML) {
                    ImportJob job = ImportJob.fromXml(file, importDir, DataImporter.toFolderName(archivedFile));
                    job.setFlags(flags);
                    type.parse(job, callback);
                    // The XML reader runs only after type.parse, so whatever type.parse attached
                    // to the job is already in place when reading starts.
                    job.getXmlReader().parse();
                }
            }
        } catch (java.lang.Exception e) {
            Logger4.e(e, "parseFilePrivate(" + file.getName() + ")");
        }
    }

    // PRIVATE SECTION

    private static String getImportDir(File file) {
        String nameBase = FileHelper.FILES.getBaseName(file.getName());
        // Returns a relative path ending in a slash, which importPath resolves against the import
        // root for extraction.
        return "data/import/" + FileHelper.FILES.toFolderName(nameBase) + "/";
    }

    // PUBLIC SECTION

    public static void setKmlFormat(DataNode node) {
        node.setFormat("kml");
    }

    public static String toFolderName(File file) {
        return FileNaming.toFileName(file.getAbsolutePath());
    }
}
