package o

import com.dradenia.locus.gis.core.ComponentRegistry

/**
 * The main screen as tasks from other apps reach it: its components (found by class) and its
 * side menu.
 */
object MainHost {

    /** Components of the main screen, `components[Class]` gives the one of that class. */
    val components: Components = Components

    object Components {
        operator fun <T : Any> get(cls: Class<T>): T? = ComponentRegistry.find(cls)
    }

    /** Opens the main screen's side menu. */
    fun openDrawer() {
        (AppContext.getMainActivity() as? MainActivityHost)?.openMainMenu()
    }
}
