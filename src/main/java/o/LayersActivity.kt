/*
 * Hosts the layers screen of the active project. onCreate builds the base screen frame, then
 * either hands off to AutoStart and closes when no project is active, or shows the frame script
 * and places a layers fragment that gets the project ID under "proj_id". The options menu adds one
 * always-visible action under the id Menu.NONE, and selecting that id runs the export only when
 * the project holds a layer other than a basic map. Activity results are passed to super and
 * re-posted on the default EventBus.
 */
package o

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.dradenia.locus.core.gis.R
import app.AddLayerFragment as LayersFragment
import app.Messages
import app.show
import app.Strings
import o.BaseActivity

class LayersActivity : BaseActivity() {

    companion object {

        /**
         * Start the activity.
         * @param parent parent activity.
         */
        fun start(parent: CoreActivity) {
            // Started without extras or flags, since onCreate reads the active project itself.
            val i = Intent(parent, LayersActivity::class.java)
            parent.startActivity(i)
        }
    }

    lateinit var screenFrame: ScreenFrame

    private lateinit var frameScript: DocumentStartScript

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // set base screen frame
        screenFrame = ScreenFactory.create(
            this,
            R.layout.base_screen_frame_layout,
            R.string.layers
        )

        frameScript = DocumentStartScript(this, R.id.frame_layout)

        // check if we can activate layers fragment immediately
        val project = ProjectManager.current().activeProject()
        // With no active project no fragment is placed: finish() follows AutoStart.start, so this
        // screen closes straight away.
        if (project == null) {
            AutoStart.start(this)
            finish()
        } else {
            frameScript.show()

            // prepare fragment for replacement
            val fragment = LayersFragment()

            // set project ID to use
            val b = Bundle()
            // The ID goes into the fragment's arguments under the key "proj_id" before the
            // fragment is attached.
            b.putLong("proj_id", project.id)
            fragment.arguments = b

            // replace fragment
            replaceFragment(R.id.frame_layout, fragment)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // add multi-select action
        MenuItems.add(
            menu,
            this,
            Menu.NONE,
            com.dradenia.locus.core.R.string.multi_select,
            com.dradenia.locus.core.R.drawable.ic_checkbox_marked,
            MenuItem.SHOW_AS_ACTION_ALWAYS
        )

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            Menu.NONE -> {
                // start export
                val project = ProjectManager.current().activeProject()
                // hasData is false when there is no project or no layer list. For example, a
                // project whose only layers are MAP_BASIC gives false and shows the message
                // instead of exporting.
                val hasData = project?.layers?.any { it.getType() != LayerType.MAP_BASIC } ?: false
                if (hasData) {
                    ExportHelper.start(this)
                } else {
                    Messages.show(Strings.get(R.string.project_not_contain_data_layer_for_export))
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Results of the screens started from here (the file pickers of the layers list) reach its
     * fragments as events.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        org.greenrobot.eventbus.EventBus.getDefault().post(EventBusEvents.ActivityResultEvent(requestCode, resultCode, data))
    }
}
