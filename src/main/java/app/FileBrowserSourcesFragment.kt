/*
 * Builds the root screen of the file browser as six grid buttons, each tied to one content-type
 * integer. Each button gets its title and icon from a few fixed cases, and every other value comes
 * from FileContent. Clicking a button hands its value to the browser activity. Values not in the
 * config's allowed contents are hidden.
 */
package app

import o.FabHelper
import o.GridButtonView
import o.ThemeColors
import o.ResourceUtils as rCore
import common.SourceNames as FileContent
import icons.IconBuilder
import app.DisplayUtils as UnitUtils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.core.R

/**
 * Fragment responsible for displaying root of File Browsers.
 */
class FileBrowserSourcesFragment : FileBrowserFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.file_browser_sources_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Layout order and value order differ: the second button carries 11 and the sixth carries
        // 10.
        bindButton(view, R.id.grid_button_view_01, 0)
        bindButton(view, R.id.grid_button_view_02, 11)
        bindButton(view, R.id.grid_button_view_03, 1)
        bindButton(view, R.id.grid_button_view_04, 2)
        bindButton(view, R.id.grid_button_view_05, 3)
        bindButton(view, R.id.grid_button_view_06, 10)
    }

    /**
     * Modify specific button based on defined input.
     * @param view view to modify
     * @param id target resource ID
     * @param value type of content
     */
    private fun bindButton(view: View, id: Int, value: Int) {
        // The layout must contain this id, because the result is used as non-null.
        val gb = view.findViewById<GridButtonView>(id)

        // bind title
        val name = when {
            (value == 0) &&
                    StorageUtils.appStorage.isAppDirOnly() ->
                rCore.getString(R.string.file_browser_storage_app_dir)

            value == 11 ->
                rCore.getString(R.string.file_browser_storage_my_device)

            value == 10 ->
                rCore.getString(R.string.remote_file)

            else -> FileContent.getName(value)!!
        }
        gb.setTitle(name)

        // bind icon
        val color = ThemeColors.getIconColor()
        // The icon view is forced to a 56 dp square, converted to pixels and truncated to an
        // integer.
        FabHelper.setWidth(gb.getIconView(), UnitUtils.dpToPx(56f).toInt())
        FabHelper.setHeight(gb.getIconView(), UnitUtils.dpToPx(56f).toInt())
        // The icon cases follow the same order and conditions as the title cases, so each button's
        // title and icon always come from the same branch.
        gb.setIcon(
                if ((value == 0) &&
                        StorageUtils.appStorage.isAppDirOnly()) {
                    IconBuilder.from(R.drawable.ic_folder_root).setColor(color).build()
                } else if (value == 11) {
                    IconBuilder.from(R.drawable.ic_smartphone).setColor(color).build()
                } else if (value == 10) {
                    IconBuilder.from(R.drawable.ic_remote_file).setColor(color).build()
                } else {
                    FileContent.getIcon(value, color)
                })

        // set on click listeners
        gb.setOnClickListener {
            // The raw content value is passed unchanged, so the activity receives the same integer
            // that chose the title and icon.
            getBrowserActivity().openContent(value)
        }

        // check if button should be displayed
        val isVisible = getBrowserConfig().getOptions().getAllowedContents().contains(value)
        // Hidden buttons are still fully bound; only their visibility depends on the allowed
        // contents.
        FabHelper.setVisible(gb, isVisible)
    }
}
