package com.dradenia.locus.gui.activities.data;

import com.dradenia.locus.gui.custom.dualScreen.DualScreenRight;

/**
 * Detail pane paired with the folder list; subclasses supply a header resource.
 */
public abstract class DataFolderDetail extends DualScreenRight {

    protected abstract int getHeaderResId();

}
