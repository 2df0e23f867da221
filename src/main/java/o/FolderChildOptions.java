package o;

import android.view.View;

import com.dradenia.locus.gui.activities.data.DataFolderChooser;
import com.dradenia.locus.gui.custom.dualScreen.ItemAdapter;

/** Action on a folder row of the data manager's list: the folder's menu. */
public class FolderChildOptions implements ItemAdapter.Options {

    private final DataFolderChooser chooser;

    public FolderChildOptions(DataFolderChooser chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onItemAction(View view, FragmentArgs item) {
        chooser.bindItemView(view, item);
    }
}
