/*
 * Binds a presenter, whose class is resolved from this activity's class, to the activity lifecycle
 * through a PresenterHolder: it is created with the activity, given the view while resumed, loses
 * it on pause and is destroyed with the activity, and its state is saved under the
 * "presenter_state" key.
 */
package o;

import android.os.Bundle;

public abstract class PresenterActivity<P extends Presenter> extends ActivityBase {

    private final PresenterHolder<P> presenterHolder = new PresenterHolder<P>(
                                               PresenterUtils.getPresenterClass(getClass()));

    /**
     * Obtain presenter instance assigned to this activity.
     *
     * @return a presenter instance that is currently bound to this activity
     */
    public P getPresenter() {
        return presenterHolder.getPresenter();
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        if (savedInstanceState != null) {
            // Restore runs before create, so the presenter is built from its saved bundle when one
            // exists.
            presenterHolder.restoreState(savedInstanceState.getBundle("presenter_state"));
        }
        presenterHolder.create(this, savedInstanceState);
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putBundle("presenter_state", presenterHolder.saveState());
    }

    @Override
    public void onResumeActivity() {
        super.onResumeActivity();
        presenterHolder.takeView(this);
    }

    @Override
    public void onPauseActivity() {
        super.onPauseActivity();
        presenterHolder.dropView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenterHolder.destroy(isFinalDestroy());
    }
}
