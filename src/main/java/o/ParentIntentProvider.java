/*
 * Receives onSelected calls for a SelectedItem; the nested StateHolder sets and reads an Anchor
 * and reports whether it is active.
 */
package o;

public interface ParentIntentProvider {

    public static interface StateHolder {
        public void setState(Anchor anchor, int updateLevels);

        public Anchor getAnchor();

        boolean isActive();

    }

    void onSelected(SelectedItem item);

}
