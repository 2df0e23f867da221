package lib

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/** Marks a field set by [Injector] when the screen is attached. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Injected

/** Gives the fields marked [Injected] the instance bound to their type. */
object Injector {
    private val bindings = mutableMapOf<Class<*>, () -> Any>(
            StyleViewModel.Factory::class.java to { StyleViewModel.DefaultFactory },
            o.AddEditAttributeViewModel.Factory::class.java to {
                object : o.AddEditAttributeViewModel.Factory {
                    override fun create(attributeId: Int?, session: app.LayerSession) = o.AddEditAttributeViewModel(attributeId, session)
                }
            },
            o.AddEditRuleViewModel.Factory::class.java to { o.AddEditRuleViewModel.DefaultFactory },
            o.PointStyleViewModel.Factory::class.java to { o.PointStyleViewModel.DefaultFactory },
            o.LineStyleViewModel.Factory::class.java to { o.LineStyleViewModel.DefaultFactory },
            o.PolygonStyleViewModel.Factory::class.java to { o.PolygonStyleViewModel.DefaultFactory }
    )

    fun <T : Any> bind(type: Class<T>, provider: () -> T) {
        bindings[type] = provider
    }

    fun inject(target: Any) {
        var type: Class<*>? = target.javaClass
        while (type != null && type != Any::class.java) {
            for (field in type.declaredFields) {
                if (field.isAnnotationPresent(Injected::class.java) || field.isAnnotationPresent(javax.inject.Inject::class.java)) {
                    val provider = bindings[field.type] ?: error("Nothing bound to ${field.type.name}")
                    field.isAccessible = true
                    field.set(target, provider())
                }
            }
            type = type.superclass
        }
    }
}

/** Key of a screen in navigation. */
interface NavigationKey

object ScreenHeader {
    enum class Mode { Standard, None }
}

sealed class ScreenState {
    object Loading : ScreenState()
    object Loaded : ScreenState()
}

abstract class BaseViewModel : ViewModel()

/** The owner of a view model store and of the extras its view models are made with. */
interface StoreOwner {
    val store: ViewModelStore
    val creationExtras: CreationExtras
}

class ModelProvider(owner: ViewModelStoreOwner) {
    private val provider = ViewModelProvider(owner)

    fun <T : ViewModel> get(modelClass: Class<T>): T = provider[modelClass]

    interface Factory : ViewModelProvider.Factory
}

object ViewModelLazies {
    fun <VM : ViewModel> create(fragment: Fragment, modelClass: KClass<VM>, storeProducer: () -> ViewModelStore,
                                extrasProducer: () -> CreationExtras, factoryProducer: () -> ViewModelProvider.Factory): Lazy<VM> =
            ViewModelLazy(modelClass, storeProducer, factoryProducer, extrasProducer)
}

/**
 * Fragment whose screen is drawn by [content] in a ComposeView; fields marked [Injected] are set
 * when it is attached.
 */
abstract class ComposeScreenFragment : Fragment(), StoreOwner {

    override val store: ViewModelStore get() = viewModelStore
    override val creationExtras: CreationExtras get() = defaultViewModelCreationExtras

    abstract fun provideViewModel(): BaseViewModel

    open fun headerMode(composer: UiComposer, changed: Int): ScreenHeader.Mode = ScreenHeader.Mode.Standard

    abstract fun content(composer: UiComposer, changed: Int)

    fun getHostActivity(): FragmentActivity = requireActivity()

    override fun onAttach(context: Context) {
        Injector.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            ComposeView(inflater.context).apply {
                setContent {
                    MaterialTheme {
                        content(UiComposer(currentComposer), 0)
                    }
                }
            }
}
