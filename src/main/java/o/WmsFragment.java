/*
 * Shows WMS map providers in a dual-pane layout with an expandable list, where choosing an item
 * builds a detail fragment that receives the provider's unique id.
 */
package o;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dradenia.locus.maps.services.Type;

public class WmsFragment extends DualPaneFragment {

    @Override
    protected Fragment createFragment(ItemHolder data) {
        return createActionFragment(data);
    }

    @Override
    protected ListPanel createPanel() {
        return new ExpandableListPanel();
    }

    @Override
    public String getTitle() {
        return "WMS";
    }

    /**
     * Generate action fragment for given map item.
     */
    protected ItemFragment createActionFragment(ItemHolder data) {
        // prepare info about current item
        ActionItemFragment afm = new ActionItemFragment();
        // data.item must be a ProviderSimple, or this cast throws ClassCastException.
        ProviderSimple mapItem = (ProviderSimple) data.item;
        if (mapItem.getType() == Type.WMS) {
            Bundle args = new Bundle();
            args.putString("mapUniqueId", mapItem.getUniqueId());
            afm.putArguments(args);
        } else {
            // Providers of any other type get no fragment, so createFragment also returns null.
            return null;
        }
        return afm;
    }

}
