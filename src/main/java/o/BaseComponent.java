/*
 * Abstract component base that keeps one boolean flag, set by setFlag and cleared by resetFlag.
 * Subclasses must supply load and save, and may override the other getters, which return fixed
 * defaults.
 */
package o;

public abstract class BaseComponent {
    /**
     * False until setFlag is first called.
     */
    private boolean flagSet;

    public void resetFlag() {
        this.flagSet = false;
    }

    public abstract void load(ComponentSource source);

    public int getState() {
        return ComponentHolder.DEFAULT_STATE;
    }

    public boolean isFlagSet() {
        return this.flagSet;
    }

    public void setFlag() {
        this.flagSet = true;
    }

    public ComponentHolder getHolder() {
        return null;
    }

    public CharSequence getTitle() {
        return null;
    }

    public boolean isCollapsible() {
        return false;
    }

    public boolean isExpanded() {
        return false;
    }

    public abstract void save();

    public boolean isVisible() {
        return true;
    }

    public int getPriority() {
        return 0;
    }

    public String getLabel() {
        return null;
    }
}
