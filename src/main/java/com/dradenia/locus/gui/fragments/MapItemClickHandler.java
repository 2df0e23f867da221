/*
 * Handles taps on rows of the map list built by FileMapDirectories. A tap reads the row's File tag
 * and opens a popup with one remove entry; removeFile, reached through handleRemoveFile, passes
 * the file to deleteRecord for confirmation. A row without a File tag shows an error toast
 * instead.
 */
package com.dradenia.locus.gui.fragments;

import android.view.View;

import com.dradenia.locus.core.R;

import java.io.File;

import o.SpinnerItem;
import o.ListItemClickListener;
import o.PopupMenu;
import o.RemoveMenuListener;
import o.ToastHelper;

public class MapItemClickHandler implements ListItemClickListener.Callback {

	final FileMapDirectories directories;

	MapItemClickHandler(FileMapDirectories filemapdirectories) {
		directories = filemapdirectories;
	}

	private Boolean removeFile(final File file, final SpinnerItem item) {
		directories.deleteRecord(file);
		return true;
	}

	@Override
	public void onItemClick(SpinnerItem item, View view) {
		final File file1;
		PopupMenu pm;
		file1 = (File) item.getTag();
		if (file1 == null) {
			ToastHelper.INSTANCE.showErrorCode(11501, "invalid file object");
			return;
		}
		pm = new PopupMenu(directories.host, view);
		pm.addItem(1L, Integer.valueOf(R.string.remove), Integer.valueOf(R.drawable.ic_delete), new RemoveMenuListener(this, file1));
		pm.show();
	}

	@Override
	public boolean onItemLongClick(SpinnerItem item) {
		// Returning true marks the long press as handled, with no action taken.
		return true;
	}

	public static Boolean handleRemoveFile(final MapItemClickHandler handler, final File file, final SpinnerItem item) {
		return handler.removeFile(file, item);
	}

}
