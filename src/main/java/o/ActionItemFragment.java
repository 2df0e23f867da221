/*
 * A dual-screen fragment base that carries one action item. When attached, it copies an action id,
 * an item id and an item name from its arguments. On creation it turns a missing id or name into
 * an empty string, so the getters never return null once onCreate has run. Subclasses may override
 * the checkable flag and the selection hook.
 */
package o;

import android.app.Activity;
import android.os.Bundle;

public abstract class ActionItemFragment extends DualScreenCore
{
    private int actionId;
    private String itemId;
    private CharSequence itemName;
        
    // Captures the startup parameters passed in the arguments.
    @Override
    public void onAttach (Activity activity)
    {
	    super.onAttach(activity);
	    if (getArguments() != null)
        {
		    // A missing actionId key reads as 0.
		    actionId = getArguments().getInt("actionId");
		    itemId = getArguments().getString("itemId");
		    itemName = getArguments().getCharSequence("itemName");
	    }   
    }
	
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
	    super.onCreate (savedInstanceState);
		
        if (this.itemId == null)
        {
            this.itemId = "";
        }
        if (this.itemName == null)
        {
            this.itemName = "";
        }
    }

    public int getActionId()
    {
	    return this.actionId;
    }
    
    public String getItemId()
    {
        return this.itemId;
    }

    public CharSequence getItemName()
    {
        return this.itemName;
    }
    
    public boolean isCheckable()
    {
        return false;
    }
    
    public void onSelected()
    {
    }
}
