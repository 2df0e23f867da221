package o

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradenia.locus.core.R
import kotlinx.coroutines.runBlocking
import o.LocalThemeManager.MapTheme

/**
 * Data of the vector map theme screens (MapsForgeThemesBaseDialog): [themes], the themes of the
 * themes folder, read off the main thread; [title], the message of the last check of a theme.
 */
class ThemesViewModel : ViewModel() {

    /** Data of the screen with its current value. */
    class State<T> : MutableLiveData<T>() {
        fun value(): T? = getValue()
    }

    val title = State<LoadState<String>>()

    val themes = State<LoadState<List<MapTheme>>>()

    init {
        load()
    }

    /** Reads the themes of the themes folder (all versions). */
    private fun load() {
        Thread {
            val list = runBlocking { LocalThemeManager.getThemesExternal(LocalThemeManager.ThemeVersion.values()) }
            themes.postValue(LoadState.Ready(list))
        }.start()
    }

    /** Checks that [theme] can be prepared for use; the result is shown as [title]. */
    fun validate(theme: MapTheme) {
        title.value = LoadState.Loading()
        Thread {
            val valid = LocalThemeManager.prepare(theme).first
            title.postValue(LoadState.Ready(ResourceUtils.getS(
                if (valid) R.string.map_theme_valid else R.string.map_theme_invalid)))
        }.start()
    }

    /** Deletes [theme] from the themes folder and reads the themes again. */
    fun delete(theme: MapTheme) {
        Thread {
            runBlocking { LocalThemeManager.deleteTheme(theme) }
            load()
        }.start()
    }
}
