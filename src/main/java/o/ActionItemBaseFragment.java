/*
 * Abstract DualScreenRight subclass whose subclasses must report an integer stack depth.
 */
package o;

import com.dradenia.locus.gui.custom.dualScreen.DualScreenRight;

public abstract class ActionItemBaseFragment
        extends DualScreenRight {
	protected abstract int getStackDepth();
}
