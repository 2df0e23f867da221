/*
 * Base fragment that binds to its host activity and lazily gets the dual-pane fragment for its
 * tab, then forwards left and right refresh requests to it. onAttach stores the host and onCreate
 * reads the tab id; getDualFragment uses both, so it must not run before those two callbacks. View
 * creation is left to subclasses through createView.
 */
package o;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import app.Logger4;

abstract class DualScreenCore extends BaseFragment
{	
    private DualPaneFragment dualFragment;
    private long tabId;
    protected ActivityHost2 host;

    protected Handler handler;	
    
    @Override
    public void onAttach (Context context)
    {
        super.onAttach(context);
        // Throws ClassCastException if the hosting context is not an ActivityHost2.
        host = (ActivityHost2)context;
    }
        
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Arguments must be set before onCreate; a missing tabId key gives 0.
        this.tabId = getArguments().getLong("tabId");
        
        setMenuVisibility(false);
        
        // The no-argument Handler binds to the Looper of the thread running onCreate.
        this.handler = new Handler ();
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return createView (inflater, container, savedInstanceState);
    }
    
    @Override
    public void onResume ()
    {
        super.onResume();
        
        if (host.getActiveFragment() == this.getDualFragment())
        {
            // Refresh the options menu when this fragment's pane is the active one.
            host.supportInvalidateOptionsMenu();
        }
    }
        
    protected abstract View createView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public DualPaneFragment getDualFragment ()
    {
        // The result is cached once non-null, so later calls skip both lookups; a null result is
        // tried again on the next call.
        if (this.dualFragment == null)
        {
            // First try the retained instance, then ask the host to create one.
            if (getLastCustomNonConfigurationInstance() != null)
            {
                this.dualFragment = (DualPaneFragment) getLastCustomNonConfigurationInstance();
            }
            else
            {
                this.dualFragment = host.createFragment(tabId);
            }
        }
        
        return this.dualFragment;
    }
    
    public void refreshLeft (boolean forceCallback)
    {
		DualPaneFragment dualFragment = getDualFragment();
		// Logs and skips the refresh when no pane fragment could be obtained.
		if (dualFragment != null)
		{
			dualFragment.refreshLeft(forceCallback);
		}
		else
		{
			Logger4.d("DualScreenLeftRightCore", "refreshFragmentLeft(), DualScreenFragment not ready");
		}
    }

    public void refreshRight (DualAdapterItemSub dualMenuItem)
    {
		DualPaneFragment dualFragment = getDualFragment();
		if (dualFragment != null)
		{
			dualFragment.refreshRight(dualMenuItem);
		}
		else
		{
			Logger4.d("DualScreenLeftRightCore", "refreshFragmentRight(), DualScreenFragment not ready");
		}
    }
}
