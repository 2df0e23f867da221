/*
 * Collects the children of a KML ExtendedData element while the shared reader streams through
 * them, sorting each entry into a regular list or a "locus_"-prefixed list. The regular list
 * becomes an HTML table for display. The prefixed list supplies address fields and file
 * attachments that applyTo copies onto a waypoint record. parse is the only way to build an
 * instance, and both lists are filled only during that call.
 */
package o;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import app.Logger4;

public class ExtendedDataCollector extends ExtendedData {
    /**
     * Entries whose name lacks the "locus_" prefix, in parse order; getFormattedData renders only
     * these.
     */
    private final List<Attachment> regularAttachments = new ArrayList();
    /**
     * Entries whose name starts with "locus_", in parse order; findAttachment and
     * locusAttachmentNames read only this list.
     */
    private final List<Attachment> locusAttachments = new ArrayList();

    static class Attachment {
        private String displayName;
        private String name;
        private String value;

        private Attachment() {
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Falls back to the name attribute when no displayName child was read, so a SimpleData
         * entry is always labelled by its name.
         */
        private String getDisplayName() {
            return this.displayName == null ? this.name : this.displayName;
        }
    }

    protected static ExtendedDataCollector parse(final KmlReader source) {
        final ExtendedDataCollector extendedDataCollector = new ExtendedDataCollector();
        source.getReader().parse(new Node.NodeListener() {
            // Holds the open Data entry between its start and end tags; the displayName and value
            // children write into it.
            Attachment current = null;

            @Override
            public boolean onStartElement(Node node, String elementName) {
                if (elementName.equalsIgnoreCase("Data")) {
                    this.current = new Attachment();
                    this.current.name = node.getAttribute("name");
                } else if (elementName.equalsIgnoreCase("displayName")) {
                    this.current.displayName = node.getText();
                } else if (elementName.equalsIgnoreCase("value")) {
                    this.current.value = node.getText();
                } else if (elementName.equalsIgnoreCase("SimpleData")) {
                    Attachment simple = new Attachment();
                    simple.name = node.getAttribute("name");
                    simple.value = node.getText();
                    extendedDataCollector.addAttachment(simple);
                } else if (elementName.equals("lc:attachment")) {
                    extendedDataCollector.addFileAttachment(source, node.getText());
                } else {
                    // Elements not listed above are skipped whole, so their children never reach
                    // this listener.
                    node.skipElement(elementName);
                }
                return true;
            }

            @Override
            public boolean onEndElement(Node node, String elementName) {
                if (elementName.equalsIgnoreCase("Data")) {
                    // A Data entry is stored only at its end tag, after any displayName and value
                    // children have been filled in.
                    extendedDataCollector.addAttachment(this.current);
                    return true;
                } else if (elementName.equalsIgnoreCase("ExtendedData")) {
                    // Only the closing ExtendedData returns false; every other start and end
                    // element returns true.
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public void onFinish(boolean hasNode) {
            }
        });
        return extendedDataCollector;
    }

    private ExtendedDataCollector() {
    }

    private void addAttachment(Attachment at) {
        if (at.name.startsWith("locus_")) {
            this.locusAttachments.add(at);
        } else {
            this.regularAttachments.add(at);
        }
    }

    private void addFileAttachment(KmlReader source, String path) {
        // A blank path is dropped silently, without the warning below.
        if (StringUtils.hasText(path)) {
            // try the path as given, then relative to the KML directory and to the app root
            File at = new File(path);
            if (!FileUtils.INSTANCE.exists(at)) {
                at = new File(source.getDirectory(), path);
            }
            if (!FileUtils.INSTANCE.exists(at)) {
                at = new File(AppPaths.getRootDirectory(), path);
            }
            if (!FileUtils.INSTANCE.exists(at)) {
                // The directory and path are joined as one string with no separator added, then
                // resolved under the root.
                at = new File(AppPaths.getRootDirectory(), source.getDirectory() + path);
            }
            if (FileUtils.INSTANCE.exists(at)) {
                Attachment a = new Attachment();
                a.name = "locus_attachment";
                // Paths under the app root are stored relative to it, e.g. a rootPath of "/r/" and
                // a file "/r/img/a.jpg" give "img/a.jpg"; other paths stay absolute.
                if (at.getAbsolutePath().startsWith(AppPaths.rootPath)) {
                    a.value = at.getAbsolutePath().substring(AppPaths.rootPath.length());
                } else {
                    a.value = at.getAbsolutePath();
                }
                addAttachment(a);
                return;
            }
            Logger4.w("KmlExtendedDataBasic", "addDataAttachment(" + path + "), unable to locale file");
        }
    }

    /**
     * Returns the first "locus_" entry with an exact, case-sensitive name match, so a later
     * duplicate is never seen.
     */
    private Attachment findAttachment(String name) {
        for (Attachment a : this.locusAttachments) {
            if (a.name.equals(name)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Collects the values of every "locus_attachment" entry in parse order, duplicates included.
     */
    private List<String> locusAttachmentNames() {
        List<String> ret = new ArrayList();
        for (Attachment a : this.locusAttachments) {
            if (a.name.equals("locus_attachment")) {
                ret.add(a.value);
            }
        }
        return ret;
    }

    @Override
    public String getFormattedData() {
        if (this.regularAttachments.isEmpty()) {
            // With no regular entries this returns null rather than an empty table.
            return null;
        }
        StringBuilder xmlSb = new StringBuilder();
        HtmlWriter exw = new HtmlWriter(xmlSb);
        exw.beginTable();
        for (Attachment a : this.regularAttachments) {
            // A value that passes the URL check becomes a link using the URL as both its text and
            // its target.
            String value = InputValidator.isValidUrl(a.value, false) ? ViewHelper.createHtmlLink(a.value, a.value) : a.value;
            exw.addRow(a.getDisplayName(), value);
        }
        exw.endTable();
        return xmlSb.toString();
    }

    @Override
    public void applyTo(RecordBase wptRecord) {
        Attachment a = findAttachment("locus_address_street");
        if (a != null) {
            wptRecord.setParameter(50, a.getValue());
        }
        a = findAttachment("locus_address_city");
        if (a != null) {
            wptRecord.setParameter(51, a.getValue());
        }
        a = findAttachment("locus_address_region");
        if (a != null) {
            wptRecord.setParameter(52, a.getValue());
        }
        a = findAttachment("locus_address_country");
        if (a != null) {
            // Country goes to parameter 54 and postal code to 53, so the numbers do not follow the
            // order of the lookups.
            wptRecord.setParameter(54, a.getValue());
        }
        a = findAttachment("locus_address_psc");
        if (a != null) {
            wptRecord.setParameter(53, a.getValue());
        }
        for (String fileName : locusAttachmentNames()) {
            // Checks run image, then media, then video; a name matching more than one set takes
            // the first, and an unmatched one is added as an other attachment.
            if (FileExtensionSets.INSTANCE.matches(fileName, FileExtensionSets.INSTANCE.getImageExtensions())) {
                CoursePointUtils.addImageAttachment(wptRecord, fileName, null);
            } else if (FileExtensionSets.INSTANCE.matches(fileName, FileExtensionSets.INSTANCE.getMediaExtensions())) {
                CoursePointUtils.addAudioAttachment(wptRecord, fileName, null);
            } else if (FileExtensionSets.INSTANCE.matches(fileName, FileExtensionSets.INSTANCE.getVideoExtensions())) {
                CoursePointUtils.addVideoAttachment(wptRecord, fileName, null);
            } else {
                CoursePointUtils.addOtherAttachment(wptRecord, fileName, null);
            }
        }
    }
}
