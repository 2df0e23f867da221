/*
 * Static setters that write each given factory straight into the matching field of an
 * AddEditRuleDialog: the rule view model factory and the point, line and polygon style view model
 * factories. Each method assigns one field and does nothing else. A factory is only visible to the
 * dialog once its setter has run, so setters must be called before the dialog reads these fields.
 */
package o;

/**
 * Sets the assisted view model factories on [com.dradenia.locus.gis.gui.layerDb.style.AddEditRuleDialog].
 */
public final class AddEditRuleDialogInjector {

    public static void setViewModelFactory(
            com.dradenia.locus.gis.gui.layerDb.style.AddEditRuleDialog _addEditRuleDialog, AddEditRuleViewModel.Factory
                    viewModelAssistedFactory) {
        _addEditRuleDialog.viewModelAssistedFactory = viewModelAssistedFactory;
    }
    public static void setPointStyleFactory(
            com.dradenia.locus.gis.gui.layerDb.style.AddEditRuleDialog _addEditRuleDialog, PointStyleViewModel.Factory pointStyleViewModelAssistedFactory) {
        _addEditRuleDialog.pointStyleViewModelAssistedFactory = pointStyleViewModelAssistedFactory;
    }
    public static void setLineStyleFactory(
            com.dradenia.locus.gis.gui.layerDb.style.AddEditRuleDialog _addEditRuleDialog, LineStyleViewModel.Factory lineStyleViewModelAssistedFactory) {
        _addEditRuleDialog.lineStyleViewModelAssistedFactory = lineStyleViewModelAssistedFactory;
    }
    public static void setPolygonStyleFactory(
            com.dradenia.locus.gis.gui.layerDb.style.AddEditRuleDialog _addEditRuleDialog, PolygonStyleViewModel.Factory polygonStyleViewModelAssistedFactory) {
        _addEditRuleDialog.polygonStyleViewModelAssistedFactory = polygonStyleViewModelAssistedFactory;
    }
}
