/*
 * Abstract dialog fragment that ties a presenter's lifecycle to its own. The presenter class is
 * resolved from the runtime subclass, and its state is saved under "presenter_state" and restored
 * in onCreate. The view is attached in onStart and detached in onStop, and resume receives the
 * root view.
 */
package com.dradenia.android.library.core.mvp.view;

import android.os.Bundle;

import com.dradenia.android.library.core.gui.DialogFragmentEx;

import o.Presenter;
import o.PresenterHolder;
import o.PresenterUtils;

public abstract class MvpDialogFragment<P extends Presenter> extends DialogFragmentEx {

	/**
	 * Holder for generated presenter
	 * @see PresenterHolder
	 */
	private final PresenterHolder<P> presenterHolder = new PresenterHolder<>(PresenterUtils.getPresenterClass(getClass()));

	/**
	 * Get the presenter instance.
	 * @return instance of generated presenter
	 */
	public P getPresenter() {
		return presenterHolder.getPresenter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// On recreation the saved state is restored before create runs; on first creation only
			// create runs.
			presenterHolder.restoreState(savedInstanceState.getBundle("presenter_state"));
		}
		presenterHolder.create(this, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This key must match the one read in onCreate, or restored state is lost.
		outState.putBundle("presenter_state", presenterHolder.saveState());
	}

	@Override
	public void onStart() {
		super.onStart();
		presenterHolder.attachView(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		presenterHolder.detachView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// getView() returns the dialog fragment's content view, or null when none was created.
		presenterHolder.resume(getView());
	}

}
