package o;

public abstract class ActionItemBaseFragment
        extends ActionItemFragment {
	/**
	 * Each concrete fragment must report its own stack depth.
	 */
	protected abstract int getStackDepth();
}
