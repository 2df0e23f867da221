/*
 * Fragment base that owns a presenter holder and forwards its own lifecycle to it. Saved state is
 * stored with the fragment state and handed back before the presenter is created. The fragment is
 * attached as the view while started and detached on stop, and onResume passes the root view
 * along.
 */
package com.dradenia.android.library.core.mvp.view;

import android.os.Bundle;

import com.dradenia.android.library.core.gui.FragmentEx;

import o.Presenter;
import o.PresenterHolder;
import o.PresenterUtils;

public class MvpFragment<P extends Presenter> extends FragmentEx {

    /**
     * Holder for generated presenter.
     * @see PresenterHolder
     */
    private final PresenterHolder<P> presenterHolder = new PresenterHolder<>(PresenterUtils.getPresenterClass(getClass()));

    /**
     * Get instance of generated presenter.
     * @return Returns instance of generated presenter
     */
    public P getPresenter() {
        return presenterHolder.getPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring has to precede create so that create sees the restored state; a null
            // bundle skips restoring entirely.
            presenterHolder.restoreState(savedInstanceState.getBundle("presenter_state"));
        }
        presenterHolder.create(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back.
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
        // getView() is whatever onCreateView produced, and may be null for a fragment without a
        // view.
        presenterHolder.resume(getView());
    }
}
