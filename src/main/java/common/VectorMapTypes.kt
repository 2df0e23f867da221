package common

/** A vector map of the old map list's rows (row data that the offline page shows as a vector map). */
class VectorMapItem

/** Details of a vector map file as row data of the old map list (shown as a vector map). */
class VectorMapInfo
