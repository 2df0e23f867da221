package o;

import android.view.View;

import com.dradenia.locus.gui.activities.data.DataFolderChooser;

/** Action on a folder row of the data manager's list: the folder's menu. */
public class FolderChildOptions implements ExpandableItemAdapter.MenuListener {

    private final DataFolderChooser chooser;

    public FolderChildOptions(DataFolderChooser chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onItemAction(View view, FragmentArgs item) {
        chooser.bindItemView(view, item);
    }
}
