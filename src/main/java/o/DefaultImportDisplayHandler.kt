/*
 * Hands the requested display type straight to the presenter and does nothing when an import is
 * prepared or finished.
 */
package o

class DefaultImportDisplayHandler internal constructor() : ImportDisplayHandler {

    override fun onDisplayType(displayType: ImportContent.DisplayType, presenter: ImportPresenter) {
        presenter.applyDisplayType(displayType)
    }

    override fun onPrepared(presenter: ImportPresenter) {
    }

    override fun onFinished(presenter: ImportPresenter) {
    }
}
