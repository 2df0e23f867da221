/*
 * Map content handler that accepts no items, source infos or providers, and treats map-source
 * results and provider or source callbacks as errors to resolve. handleError takes the last IO
 * error and looks for a class that resolves it, using an intent built from the object that failed.
 * When one is found, a resolving notice is shown and after one second its presenter resolves the
 * map file of its layer. Otherwise a dialog offers to open the projects screen.
 */
package app

import android.app.Activity
import android.content.Intent
import android.view.View
import com.dradenia.locus.core.gis.R

/**
 * Map content handler that tries to resolve missing map content and otherwise offers the project list.
 */
abstract class MapErrorHandler : MapContentHandler() {

    /**
     * Each of the three canHandle checks answers false.
     */
    override fun canHandleItem(builder: EntryBuilder): Boolean {
        return false
    }

    override fun canHandleSourceInfo(sourceInfo: MapSourceInfo): Boolean {
        return false
    }

    override fun canHandleProvider(provider: ProviderSimple): Boolean {
        return false
    }

    override fun createFilter(state: MeasureState): MapFilter {
        return SyncMapFilter(state)
    }

    /**
     * The map source is loaded; a failed result goes to error handling with the callback's
     * creator, any other result to MapLoader.handleResult, and true is returned at once.
     */
    override fun showMapSelector(activity: AppActivity, mapCreator: MapCreator): Boolean {
        MapLoader.loadMap(
                activity as MapScreenActivity,
                mapCreator.mapSource()
        ) { result, creator ->
            if (result.isFailed()) {
                handleError(creator!!)
            } else {
                MapLoader.handleResult(result, mapCreator)
            }
        }
        return true
    }

    override fun onItemBound(label: MapLabel<*>?, view: View, builder: EntryBuilder) { }

    override fun onMapSourceInfo(sourceInfo: MapSourceInfo): Boolean {
        handleError(sourceInfo)
        return true
    }

    override fun onMapProvider(provider: ProviderSimple): Boolean {
        handleError(provider)
        return true
    }

    /**
     * Handle map error.
     * @param o object causing error
     */
    private fun handleError(o: Any) {
        // try to find a class that would handle that error
        val e = FileNotFoundException.getInstance().lastError()
        // With no recorded error, or no class found for it, the user falls through to the project
        // picker.
        if (e != null) {
            val errorClass = findErrorClass(e, o)
            if (errorClass != null) {
                // The resolving notice is shown at once, before the delayed work.
                MapErrorNotifier.onResolving()
                // delay execution a bit
                UiScheduler.runDelayed(1000L) {
                    // perform requested action
                    val presenter = (errorClass.createPresenter() as? ContactPresenter)
                            ?.takeIf { it.layer() is MapFileLayer }
                    // If the presenter is missing or its layer is not a MapFileLayer, the delayed
                    // step does nothing, and the project picker is not shown either.
                    if (presenter != null) {
                        val layer = presenter.layer()!!
                        val mapFile = (layer as MapFileLayer).nextNode().mapFile()
                        val result = Composite.currentActivity()
                        MapErrorResolver.resolve(
                            mapFile,
                            presenter,
                            result as Activity
                        )
                    }
                }
                // Returning here keeps the project picker from showing while resolution is
                // pending.
                return
            }
        }
        // no handler found, offer the projects
        showProjectPicker()
    }

    /**
     * Only MapCreator, MapSourceInfo and ProviderSimple produce an intent; any other object gives
     * null.
     */
    private fun findErrorClass(e: IOException, o: Any): Class? {
        // calculate intent part
        val intentPart: Intent? = when (o) {
            is MapCreator -> {
                MapIntents.intentFor(o)
            }
            is MapSourceInfo -> {
                MapIntents.intentFor(o)
            }
            is ProviderSimple -> {
                MapIntents.intentFor(o)
            }
            else -> null
        }

        // A class is looked up only when an intent exists and ErrorChecks judges the error
        // resolvable.
        return if (intentPart != null) {
            e.takeIf { ErrorChecks.isResolvable(it) }
                    ?.resolveClass(AppState.context() as AppActivity, intentPart)
        } else null
    }

    private fun showProjectPicker() {
        // The positive button opens the projects screen; the negative button uses the default
        // listener.
        FeatureFlagHolderBoundaryInterface.Builder(Composite.currentActivity(), true)
                .setTitle(R.string.no_project_active)
                .setPositiveButton(R.string.projects) { _, _, _ ->
                    ProjectsScreen.open(Composite.currentActivity())
                    true
                }
                .setNegativeButton(R.string.cancel, FeatureFlagHolderBoundaryInterface.defaultListener)
                .show()
    }
}
