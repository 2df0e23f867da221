package o

import java.io.File

/**
 * What goes with the exported features: the folder the features' attachments are kept in (paths
 * in the attachments column are relative to it), null when attachments are not exported.
 */
class ExportSelection(val attachmentsDir: File?)
