package o

import androidx.fragment.app.Fragment

/*
 * The pages of the file manager (o.FileManagerActivity.showPage), by their numbers.
 */

/**
 * Page 0, the file manager's base page: the files of the app's root folder (the folder list on the
 * file lists' base, app.FileListFragment). The intro page (app/FileManagerFragment.kt; its other
 * version features/fileManager/pages/PageIntroScreen.kt) builds its list only after a hidden class
 * lookup, which fails here, so it is not page 0.
 */
typealias Page0Fragment = app.FolderListFragment

/** Page 1, the move of the app's root folder to another storage. */
typealias Page1Fragment = MoveRootFragment

/**
 * A page whose screen is not in this build: 4, restore (20) and 22. It is empty.
 */
open class PendingPage : Fragment()

/**
 * Page 3, the copy or move of a data folder (its argument mergeRootFromPath) into the app's root,
 * with the actions its arguments copyActionAllowed and moveActionAllowed allow: opened by
 * FileManagerActivity.showMerge and showCopy.
 */
typealias Page3Fragment = MoveCopyFragment
class Page4Fragment : PendingPage()

/** Page 10, the move of the custom data folders (FileManagerActivity.openPage10). */
typealias Page10Fragment = com.dradenia.locus.features.fileManager.pages.PageMoveCustom
class Page20Fragment : PendingPage()

class Page22Fragment : PendingPage() {
    /** Nothing is edited on this page. */
    fun hasChanges(): Boolean = false
}

/**
 * Page 21, the offer to take the data of an old root folder (its argument mergeRootFromPath) into
 * the app's root: opened by FileManagerActivity.launchMerge.
 */
typealias Page21Fragment = com.dradenia.locus.features.fileManager.pages.PageInfoA11OfferMergeOld

/**
 * Page 23, shown before the move of the root folder when the root lies in the app's internal
 * memory (it goes on to the page its argument nextPageId names).
 */
typealias Page23Fragment = FileManagerFragment
