/*
 * Holds one track's ExtraData for attachment checks and copying, and offers static helpers that
 * turn a track's attachments into HTML. appendPhotos takes the attachments of the builder's track
 * and resolves each one to an existing file through resolvePaths. It copies each file into the
 * photo folder with copyPhotoToDir, then writes images as linked img tags, rotated from the
 * preview's metadata, and other files as a link list after them. resolvePaths tries a fixed order
 * of candidate locations, mostly under AppPaths.rootDir, and keeps the first one that exists.
 */
package o;

import com.dradenia.locus.core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import app.Logger4;

/**
 * Resolves attachments of a track and writes them into HTML.
 */
public class PhotoCopier {

    /**
     * May be null; hasAttachment then returns false and copyTo does nothing.
     */
    private final ExtraData track;

    public PhotoCopier(ExtraData track) {
        this.track = track;
    }

    public ExtraData getTrack() {
        return track;
    }

    /**
     * Check if track has an attachment matching the given value.
     */
    public boolean hasAttachment(final String json) {
        if (track == null) {
            return false;
        }

        // True when any attachment string compares equal to json under TextCompare.isEqual.
        return track.anyAttachment(str -> TextCompare.isEqual(str, json));
    }

    /**
     * Copy attachments from current {@link #track} to destination.
     */
    public void copyTo(ExtraData trackDest, int[] attachmentIndices) {
        // If either track is missing the call is a silent no-op; the indices are passed on
        // unchanged.
        if (trackDest == null || track == null) {
            return;
        }

        track.copyAttachments(trackDest, attachmentIndices);
    }

    /**
     * Appends attached photos to specified <code>StringBuilder</code>
     */
    public static boolean appendPhotos(EntryBuilder b, StringBuilder sb,
                                       File dirGen, String dirGenName, int width) {
        // Only reorders the arguments for the private implementation.
        return appendPhotosHtml(b, dirGen, dirGenName, sb, width);
    }

    /**
     * Appends attached photos to specified <code>StringBuilder</code>
     */
    private static boolean appendPhotosHtml(EntryBuilder b, File dirPhotosPart,
                                            String dirPhotosName, StringBuilder sb, int width) {
        // get paths of photos
        List<String> paths = getPhotoPaths(b.getTrack());
        // get optional files
        StringBuilder files = new StringBuilder();

        int pSize = paths.size();
        int cPaths = 0;
        for (int i = 0; i < pSize; i++) {
            String path = paths.get(i);

            // try to copy photo into destination folder and update path
            String pathCopy = copyPhotoToDir(
                    path, dirPhotosPart, dirPhotosName);
            // When copying is not possible, the link keeps the resolved source path.
            if (pathCopy != null) {
                path = pathCopy;
            }

            // Only image extensions become inline img tags; every other attachment goes into the
            // separate files list.
            if (FileExtensionSets.INSTANCE.hasExtension(path,
                    FileExtensionSets.INSTANCE.getImages())) {
                sb.append("<a href=\"").append(path).append(
                        "\" target=\"_blank\">");
                sb.append("<img src=\"").append(path);
                // Widths above the resource default and below 500 get 50px spacing, 500–899 get
                // 100px and 900 or more get 25px. Widths under 500 that do not exceed the default
                // are floated right with no spacing.
                if (width > ResourceUtils.getInteger(R.integer.DEFAULT_EXPORT_DESC_PHOTO_WIDTH) && width < 500) {
                    sb.append("\" width=\"").append(width)
                            .append("px\" align=\"top\" hspace=\"50\" " +
                                    "vspace=\"50\" ");
                } else if (width >= 500 && width < 900) {
                    sb.append("\" width=\"").append(width)
                            .append("px\" align=\"top\" hspace=\"100\" " +
                                    "vspace=\"100\" ");
                } else if (width >= 900) {
                    sb.append("\" width=\"").append(width)
                            .append("px\" align=\"top\" hspace=\"25\" " +
                                    "vspace=\"25\" ");
                } else {
                    sb.append("\" width=\"").append(width)
                            .append("px\" align=\"right\" ");
                }
                sb.append("style=\"border: 3px white solid;");

                // perhaps rotate image
                File imgPreview = new File(dirPhotosPart, new File(path)
                        .getName());
                // The preview is looked up in the photo folder by the file name alone, so it
                // matches the lowercased copy only when the name was already lowercase or the file
                // system ignores case.
                Criteria pdm = ImageInfoLoader.INSTANCE.load(imgPreview);
                // The angle is formatted with no decimals and repeated in all five vendor-prefixed
                // transforms, filling the five %s slots in order.
                if (pdm != null && pdm.getRotation() != 0) {
                    String angle = LabelFormatter.INSTANCE.formatNumber(pdm.getRotation(), 0);
                    sb.append(String.format(
                            " -webkit-transform: rotate(%sdeg);" +
                                    " -moz-transform: rotate" +
                                    "(%sdeg); -o-transform: rotate" +
                                    "(%sdeg); " +
                                    "-ms-transform: rotate(%sdeg); " +
                                    "transform: rotate(%sdeg);", angle, angle, angle,
                            angle, angle));
                }
                // Closes the open style attribute quote and the img tag together, then the link.
                sb.append("\">").append("</a><br /><br />");
            } else {
                files.append("<a href=\"").append(path).append(
                        "\" target=\"_blank\">").append(new File(path)
                        .getName()).append("</a><br />");
            }
            // Counts images and plain files alike, so the result is true exactly when at least one
            // path was resolved.
            cPaths++;
        }

        // append possibly optional files
        if (files.length() > 0) {
            // The zero-height clearing div pushes the file list below any floated images.
            sb.append("<div style=\"width:100%; height: 0px; clear:both;\">" +
                    "</div>");
            sb.append("<b>").append(
                    ResourceUtils.getString(
                            R.string.files)).append("</b>:<br />");
            sb.append(files);
        }

        return (cPaths > 0);
    }

    /**
     * Get list of photo paths from specified track.
     *
     * @param track track to get photo paths
     * @return return list of paths
     */
    private static List<String> getPhotoPaths(ExtraData track) {
        // Both early returns give a new empty list, so the caller writes nothing and returns
        // false.
        if (track == null) {
            return new ArrayList<String>();
        }

        // get initial paths of photos
        List<String> paths = track.getAttachments();
        if (paths.size() == 0) {
            return new ArrayList<String>();
        }

        // log is false here, so attachments that cannot be found are left out of the HTML.
        return resolvePaths(track, paths, false);
    }

    public static List<String> resolvePaths(ExtraData track, List<String> paths, boolean log) {
        List<String> pathsOK = new ArrayList<String>();
        // The track's directory name is used only by the last fallback, as a prefix under the
        // root.
        String pathPoiDir = AttachmentDirs.getDirName(track);
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            File pathFile = new File(path);
            // The first candidate that exists wins. Unresolved entries are dropped unless log is
            // set, so the output can be shorter than the input but keeps its order.
            if (pathFile.exists()) {
                pathsOK.add(path);
            } else {
                // some very specific paths for sub directories
                if (path.contains("/photo_poi/")) {
                    // Every "/photo_poi/" segment is replaced, which maps the path to the
                    // "/media/photo/" layout.
                    String pathMoved = path.replace("/photo_poi/", "/media/photo/");
                    pathFile = new File(pathMoved);
                    if (pathFile.exists()) {
                        pathsOK.add(pathMoved);
                        continue;
                    }
                }

                if (path.contains("/Locus/")) {
                    // The 7 skips "/Locus/" itself. For example, "/sdcard/Locus/data/a.jpg"
                    // becomes "data/a.jpg" under AppPaths.rootDir.
                    String pathStart = path.substring(path.indexOf("/Locus/") + 7);
                    File pathTest = new File(AppPaths.rootDir, pathStart);
                    if (pathTest.exists()) {
                        pathsOK.add(pathTest.getAbsolutePath());
                        continue;
                    }
                }

                // Treats the whole stored path as relative to the root directory.
                File pathTest = new File(AppPaths.rootDir, path);
                if (pathTest.exists()) {
                    pathsOK.add(pathTest.getAbsolutePath());
                } else {
                    // perhaps path relative to the track's own directory
                    if (StringUtils.isNotEmpty(pathPoiDir)) {
                        // The directory name and path are joined directly, so no separator is
                        // added between them.
                        File fileTest = new File(AppPaths.rootDir, pathPoiDir
                                + path);
                        if (fileTest.exists()) {
                            pathsOK.add(fileTest.getAbsolutePath());
                            continue;
                        }
                    }

                    // unresolved path, kept only if requested
                    if (log) {
                        Logger4.d("GeoDataExtraEx", "getAttachments(), file not exists: " + path);
                        // With log set, the unresolved path is kept as written so the caller still
                        // sees it.
                        pathsOK.add((path));
                    } else {
                        Logger4.d("GeoDataExtraEx", "getAttachments(), not known way to handle attachment:" +
                                        path + ", root:" + AppPaths.rootDir);
                    }
                }
            }
        }
        return pathsOK;
    }

    /**
     * Copy photo into resources folder.
     *
     * @param path          current path to photo
     * @param dirRes        resources folder, where photo must be copied
     * @param dirResRef     value which is set into src inside HTML page
     * @return returns <code>null</code> if something wrong or updated path to
     * photo
     */
    public static String copyPhotoToDir(String path, File dirRes,
                                        String dirResRef) {
        File f = new File(path);
        // Returns null if the source file is missing or either folder argument is null; the caller
        // then keeps the original path.
        if (!f.exists() || dirRes == null || dirResRef == null) {
            return null;
        }

        // The copy is named with the lowercased source file name.
        FileUtils2.INSTANCE.copyFile(f, new File(dirRes, f.getName().
                toLowerCase()));
        // The reference and name are joined with no separator. For example, "photos/" and
        // "IMG_01.JPG" give "photos/img_01.jpg".
        return dirResRef + f.getName().toLowerCase();
    }
}
