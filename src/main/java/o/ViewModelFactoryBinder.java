/*
 * Injects an assisted view-model factory into an AddEditAttributeDialog by writing its field
 * directly.
 */
package o;

public final class ViewModelFactoryBinder {
    public static void attach(com.dradenia.locus.gis.gui.layerDb.AddEditAttributeDialog addEditAttributeDialog, AddEditAttributeViewModel.Factory viewModelAssistedFactory) {
        addEditAttributeDialog.viewModelAssistedFactory = viewModelAssistedFactory;
    }
}
