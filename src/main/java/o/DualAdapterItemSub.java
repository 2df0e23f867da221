/*
 * Extends a dual-adapter item with two untyped extra slots and a right-side item marker, which
 * starts as NONE and can be changed later.
 */
package o;

import android.graphics.Bitmap;

public class DualAdapterItemSub extends DualAdapterItem
{
	public enum RightItem
	{
		NONE,
		MENU
	}

	public Object extra01;
	public Object extra02;

	protected RightItem rightItem;

	public DualAdapterItemSub(String title, int group,
			CharSequence message, Bitmap icon)
	{
		super(title, group, message, icon);
		rightItem=RightItem.NONE;
	}

	public void setRightItem(RightItem r)
	{
		rightItem=r;
	}

	@Override
	public String toString()
	{
		// Nests the parent's string form inside this class's bracketed output.
		return "DualAdapterItemSub [parent: "
			+super.toString()+", extra01: "+extra01+", extra02: "
			+extra02+", rightItem: "+rightItem+"]";
	}
}
