package app

/**
 * Kind of an item of the news list, given by the prefix of its text ("add:", "chg:", "fix:",
 * "inf:", "rem:", "title:"); an item without a known prefix stays UNDEFINED.
 */
enum class NewsItemType {
    UNDEFINED,
    TITLE,
    ADDED,
    CHANGED,
    FIXED,
    INFORMATION,
    REMOVED
}
