package o;

import android.content.Context;
import android.os.Parcelable;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.SubMenuBuilder;

public interface MenuPresenter {
	   /**
	    * Lets the presenter's owner react when a menu closes or a submenu is about to open.
	    */
	   public interface Callback {
	        /**
	         * Called when a menu is closing.
	         * @param menu menu that is closing
	         * @param allMenusAreClosing True if all open menus are closing due to a full dismissal
	         */
	        public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

	        /**
	         * Called when a submenu is opening. Can be used to prep the submenu before it is shown.
	         * @param subMenu submenu that is opening
	         * @return <code>true</code> if the event was handled
	         */
	        public boolean onOpenSubMenu(MenuBuilder subMenu);
	    }
	   
	    public void initForMenu(Context context, MenuBuilder menu);
	   
	   
	    public void updateMenuView(boolean cleared);
	   
	   
	    public void setCallback(Callback cb);

	  
	    public boolean onSubMenuSelected(SubMenuBuilder subMenu);
	   
	 
	    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);
	  
	    /**
	     * The Parcelable returned here is the state later passed to onRestoreInstanceState.
	     */
	    Parcelable onSaveInstanceState();
	   
	    
	    void onRestoreInstanceState(Parcelable state);

	    public boolean flagActionItems();
	    public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item);
	    public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item);
		int getId();
}
