/*
 * Keeps editable picture and layer values as state flows seeded from the style params. save writes
 * the layer back to the owner, posts a layer-changed event and finishes. The companion adapts an
 * injected Factory into a ViewModelProvider.Factory.
 */
package o

import org.greenrobot.eventbus.EventBus
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.gis.gui.layerDb.style.StyleFragment
import kotlinx.coroutines.flow.MutableStateFlow

class StylePictureViewModel(
    private val params: StyleParams
): BaseViewModel() {

    val picture = MutableStateFlow(
        params.state()!!
    )
    val layer = MutableStateFlow(
        params.owner().getLayer()
    )

    fun save() {
        params.owner().setLayer(layer.value)
        EventBus.getDefault().post(StyleFragment.LayerChangedEvent)
        finish()
    }

    companion object {

        fun create(
            factory: Factory,
            params: StyleParams
        ) : ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // The requested model class is ignored and the cast is unchecked.
                    return factory.create(params) as T
                }
            }
        }
    }

    interface Factory {
        fun create(params: StyleParams) : StylePictureViewModel
    }
}
