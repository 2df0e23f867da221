package o;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenia.locus.core.R;

import java.util.List;

import app.TextViewHelper;

/**
 * Add support for groups and children expansion.
 */
public class ExpandableItemAdapter extends BaseExpandableListAdapter {

	/**
	 * Internal context reference
	 */
	private final Context context;
	
	/**
	 * Layout inflater
	 */
	private final LayoutInflater inflater;
	
	/**
	 * ID of the currently selected child item
	 */
	private String selectedId;

	/**
	 * List of parent items
	 */
	private final List<PoiItem> items;
	
	/**
	 * Allow function to highlight selction for items
	 */
	private final boolean highlightSelection;

	/**
	 * Items listener
	 */
	public ItemListener itemListener;

	/**
	 * Listener for the left button of child items
	 */
	public MenuListener groupMenuListener;

	/**
	 * Listener for the right (menu) button of child items
	 */
	public MenuListener childMenuListener;

	/**
	 * Indent child items or not
	 */
	private boolean indented;

	/**
	 * All group headers hidden (a single hidden group)
	 */
	private boolean hideGroups;

	/**
	 * Constructor of class.
	 * @param context the context reference
	 * @param items list with groups
	 */
	public ExpandableItemAdapter(Context context, List<PoiItem> items, boolean highlightSelection) {
		super();
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.highlightSelection = highlightSelection;
		// Empty means no selection; both selection checks test for it before comparing ids.
		this.selectedId = "";

		indented = false;
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return items.get(groupPosition).getChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Out-of-range positions yield 0 instead of throwing.
		if (groupPosition >= items.size()) {
			return 0;
		}
		// Stable ids come from the id string's hashCode, so items with equal ids share one row id.
		return items.get(groupPosition).getId().hashCode();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		DualAdapterItemSub item = (DualAdapterItemSub)items.get(
				groupPosition).getChildren().get(childPosition);
		return item.getId().hashCode();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Returns a blank view for a missing or empty list so the list still gets a view.
		if (items == null || items.size() == 0) {
			return new View(context);
		}

		// basic variables
		GroupHolder holder;
		PoiItem item = items.get(groupPosition);

		// hidden groups get an empty view
		if (hideGroups || item.groupState == PoiItem.GroupState.HIDDEN) {
			return new View(context);
		}
		
		// check if we have to inflate view
		if (convertView == null || !(convertView.getTag() instanceof GroupHolder)) {
			convertView = inflater.inflate(R.layout.ex_dual_adapter_item_primary, parent, false);
			holder = new GroupHolder(convertView);
			convertView.setTag(holder);
		}
		holder = (GroupHolder) convertView.getTag();
		
		// check if we have to show only subheader 
		if (item.groupState == PoiItem.GroupState.HEADER) {
			holder.subheader.setVisibility(View.VISIBLE);
			TextViewHelper.setText(
					holder.subheader, item.getName(), 0, false);
			
			// hide other views
			holder.leftButton.setVisibility(View.GONE);
			holder.textGroup.setVisibility(View.GONE);
			holder.rightBorder.setVisibility(View.GONE);
			holder.root.setBackgroundColor(Color.TRANSPARENT);
			return convertView;
		} else {
			// make sure that other views are visible
			holder.subheader.setVisibility(View.GONE);
			holder.leftButton.setVisibility(View.VISIBLE);
			holder.textGroup.setVisibility(View.VISIBLE);
			resetRightMargin(holder.textGroup, holder.rightBorder);
		}

		// number of selected children
		int selectedCount = countSelectedChildren(item);

		// set title
		SpannableStringBuilder top = new SpannableStringBuilder();
		top.append(item.getName());
		// The count suffix appears only for two or more selected children, e.g. 3 selected gives "
		// (3)" at 0.75 scale.
		if (selectedCount > 1) {
			SpanUtils.INSTANCE.append(top, " ("+ selectedCount + ")", 0.75f,
					1, ThemeColors.getCurrent().getSecondaryColor());
		}
		TextViewHelper.setText(holder.topText, top, 0, false);

		// set rest of attributes
		setTwoLineText(holder.topText, holder.bottomText, item.getDesc());
		setTextOrHide(holder.topRightText, item.getTextInfo());
		
		// set other attributes
		bindIcon(holder.leftButton, item);
		bindListener(holder.leftButton, itemListener, item);
		// Collapsed groups with any selected child get the highlight colour, since the children
		// are not visible.
		setHighlighted(holder.topText, selectedCount > 0 && !isExpanded);

		// highlight item if selected
		if (highlightSelection) {
			if (hasSelectedChild(item) && !isExpanded) {
				holder.root.setBackgroundColor(ThemeColors.getCurrent().getSelectionColor());
				ViewHelper.setBackgroundResourceKeepPadding(holder.rightBorder, R.drawable.var_list_right_symbol_arrow_white);
			} else {
				holder.root.setBackgroundColor(Color.TRANSPARENT);
				ViewHelper.setBackgroundResourceKeepPadding(holder.rightBorder, 0);
			}
		} else {
			// remove right drawable
			ViewHelper.setBackgroundResourceKeepPadding(holder.rightBorder, 0);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// inflate view if needed
		ChildHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ex_dual_adapter_item_secondary, parent, false);
			holder = new ChildHolder(convertView);
			convertView.setTag(holder);
		}
		holder = (ChildHolder) convertView.getTag();
		FragmentArgs item = items.get(groupPosition)
				.getChildren().get(childPosition);

		// set top and bottom text
		TextViewHelper.setText(holder.topText, item.getName(), 0, false);
		setTwoLineText(holder.topText, holder.bottomText, item.getDesc());

		// icon and its listener
		bindIcon(holder.leftButton, item);
		bindMenu(holder.leftButton, groupMenuListener, item);

		// set text on right, if available
		setTextOrHide(holder.topRightText, item.getTextInfo());

		// show 'more' menu button
		holder.rightButton.setFocusable(false);
		bindMenu(holder.rightButton, childMenuListener, item);
		if (item.rightItem == DualAdapterItemSub.RightItem.NONE) {
			holder.separator.setVisibility(View.GONE);
			holder.rightButton.setVisibility(View.GONE);
			resetRightMargin(holder.textGroup, holder.rightBorder);
		} else if (item.rightItem == DualAdapterItemSub.RightItem.MENU) {
			holder.separator.setVisibility(View.VISIBLE);
			holder.rightButton.setVisibility(View.VISIBLE);
			holder.rightButton.setImageResource(R.drawable.ic_more_ver);
			resetRightMargin(holder.rightButton, holder.rightBorder);
		}

		// highlight title if selected
		setHighlighted(holder.topText, item.isSelected());

		// highlight item if selected
		if (highlightSelection) {
			// An empty selectedId means nothing is selected, so no child is highlighted.
			if (!TextUtils.isEmpty(selectedId) && item.getId().equals(selectedId)) {
				holder.root.setBackgroundColor(ThemeColors.getCurrent().getSelectionColor());
				ViewHelper.setBackgroundResourceKeepPadding(holder.rightBorder, R.drawable.var_list_right_symbol_arrow_white);
			} else {
				holder.root.setBackgroundColor(Color.TRANSPARENT);
				ViewHelper.setBackgroundResourceKeepPadding(holder.rightBorder, 0);
			}
		} else {
			// remove right drawable
			ViewHelper.setBackgroundResourceKeepPadding(holder.rightBorder, 0);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Set title color.
	 * @param textView text view to color.
	 * @param highlight <code>true</code> to use the highlight color.
	 */
	private void setHighlighted(TextView textView, boolean highlight) {
		if (highlight) {
			textView.setTextColor(ThemeColors.getCurrent().getHighlightTextColor());
		} else {
			textView.setTextColor(ThemeColors.getCurrent().getPrimaryTextColor());
		}
	}

	/**
	 * Bind icon view to dual adapter item. If icon is not available, hide view.
	 * @param view image view where icon should be bind with.
	 * @param item dual adapter item referent to give bind.
	 */
	private void bindIcon(ImageView view, DualAdapterItem item) {
		// reset focusable to prevent button focus
		view.setFocusable(false);

		// set resource
		boolean visible = false;
		// A bitmap wins over a resource id; resource id 0 means fall back to loading from the icon
		// path.
		if (item.getImageBit() != null) {
			// bitmap icon for button
			view.setImageBitmap(item.getImageBit());
			visible = true;
		} else {
			switch (item.getImageRes()) {
				// data icon for button
				case 0:
					if (!TextUtils.isEmpty(item.getImageUri())) {
						Bitmap bmp = IconLoader.loadBitmap(
								item.getImageUri());
						if (bmp != null) {
							view.setImageBitmap(bmp);
							visible = true;
						}
					}
					break;

				// system icon for button
				default:
					view.setImageResource(item.getImageRes());
					visible = true;
					break;
			}
		}

		// set view visibility
		view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Bind listener to image button (in case if any listener is available).
	 * @param button the <code>ImageButton</code> with click listener to connect.
	 * @param listener local listener that would be connected to the view.
	 * @param item dual item that represents this view.
	 */
	private void bindListener(final ImageButton button, final ItemListener listener, final PoiItem item) {
		// set listener
		if (listener != null) {
			button.setOnClickListener(new GroupButtonClickListener(listener, button, item));
		} else {
			button.setOnClickListener(null);
			button.setClickable(false);
		}
	}

	/**
	 * Bind listener to image button (in case if any listener is available).
	 * @param button the <code>ImageButton</code> with click listener to connect.
	 * @param listener local listener that would be connected to the view.
	 * @param item dual item that represents this view.
	 */
	private void bindMenu(final ImageButton button, final MenuListener listener, final FragmentArgs item) {
		if (listener != null) {
			// The lambda captures this row's item, so it is rebound on every getChildView.
			button.setOnClickListener(v -> listener.onItemAction(button, item));
		} else {
			button.setOnClickListener(null);
			button.setClickable(false);
		}
	}

	/**
	 * Ask this parent on number of selected children.
	 * @param item value that should be checked.
	 * @return number of selected children.
	 */
	private int countSelectedChildren(PoiItem item) {
		int counter = 0;
		// Every child must be a DualAdapterItemSub; any other type throws ClassCastException.
		for (int i = 0, count = item.getChildren().size(); i < count ; i++) {
			if (item.getChildren().get(i).isSelected()) {
				counter++;
			}
		}
		return counter;
	}

	/**
	 * Check if this parent has associated child.
	 * @param item group item that should be checked.
	 * @return <code>TRUE</code> if selected element is present. Always <code>false</code>
	 * is element id is set to empty.
	 */
	private boolean hasSelectedChild(PoiItem item) {
		// check empty value
		if (TextUtils.isEmpty(selectedId)) {
			return false;
		}
		
		// find selected element
		for (int i = 0, count = item.getChildren().size(); i < count; i++) {
			if (((DualAdapterItemSub)item.getChildren().get(i)).getId().equals(selectedId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reset right margin of view element and show border.
	 * @param view the view that has to be updated.
	 * @param viewBorder border that should be visible.
	 */
	private void resetRightMargin(View view, View viewBorder) {
		viewBorder.setVisibility(View.VISIBLE);
		// The view's layout params must be MarginLayoutParams or this cast throws.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.rightMargin = 0;
		view.setLayoutParams(params);
	}

	/**
	 * Set two line text to specified views.
	 * @param textViewTop the top text view.
	 * @param textViewBottom the bottom text view.
	 * @param text text that has to be set.
	 */
	private static void setTwoLineText(TextView textViewTop,
			TextView textViewBottom, CharSequence text) {
		try {
			// padding value obtained by reflection
			float value;
			try {
				Object[] args = {4.0F};
				// The padding comes from a reflective call to a static read(float) with 4.0F; the
				// returned Float is truncated to int pixels.
				value = (Float) Class.forName("o.access$300").getMethod("read", float.class)
						.invoke(null, args);
			} catch (Throwable e) {
				// Reflection wraps the callee's exception, so its cause is rethrown when present
				// to surface the original error.
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			int padding = (int) value;
			// Empty or null text hides the bottom line and drops the top padding so a single line
			// sits centred.
			if ((text == null) || (text.length() == 0)) {
				textViewTop.setPadding(0, 0, 0, 0);
				textViewBottom.setVisibility(View.GONE);
				textViewBottom.setPadding(0, padding, 0, 0);
			} else {
				textViewTop.setPadding(0, padding, 0, padding);
				textViewBottom.setVisibility(View.VISIBLE);
				TextViewHelper.setText(textViewBottom, text, 0, false);
				textViewBottom.setPadding(0, 0, 0, padding);
			}
		} catch (Throwable t) {
			// sneakyThrow infers T as RuntimeException here, so checked exceptions pass out
			// without a throws clause; the method never returns normally.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Set attributed value to {@link TextView}. In case that value is empty
	 * or <code>null</code> hide text view.
	 * @param text text view to set text.
	 * @param value text to set.
	 */
	private void setTextOrHide(TextView text, CharSequence value) {
		// check if we should show or hide view
		if (value == null || value.length() == 0) {
			text.setVisibility(View.GONE);
		} else {
			text.setVisibility(View.VISIBLE);
			text.setText(value);
		}
	}

	/**
	 * Set new selected item ID and notify data change.
	 * @param newId new ID to highlight.
	 */
	public void refreshItem(String newId) {
		selectedId = newId;
		// Triggers a rebind of all visible rows so the old and new highlight both update.
		notifyDataSetChanged();
	}

	/**
	 * Rethrow any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Holder for child item views.
	 */
	class ChildHolder {
		private final LinearLayout root;
		ImageButton leftButton;
		private final ViewGroup textGroup;
		private final TextView topText;
		private final TextView topRightText;
		private final TextView bottomText;
		private final View separator;
		private final ImageButton rightButton;
		View rightBorder;

		ChildHolder(View view) {
			root = (LinearLayout)view;

            // set indentation if defined
            if (indented) {
            	root.findViewById(R.id.view_padding_left).getLayoutParams().width =
            			context.getResources()
						.getDimensionPixelSize(R.dimen.component_padding);
			}

			leftButton = root.findViewById(R.id.image_button_left);
			textGroup = root.findViewById(R.id.view_group_text_view_double_lined);
			topText = textGroup.findViewById(R.id.text_view_top);
			topRightText = textGroup.findViewById(R.id.text_view_top_right);
			bottomText = textGroup.findViewById(R.id.text_view_bottom);
			separator = root.findViewById(R.id.view_separator_01);
			rightButton = root.findViewById(R.id.image_button_right);
			rightBorder = root.findViewById(R.id.view_right_border);
		}
	}

	/**
	 * Holder for group item views.
	 */
	static class GroupHolder {
		private final LinearLayout root;
		private final ImageButton leftButton;
		private final ViewGroup textGroup;
		private final TextView topText;
		private final TextView topRightText;
		private final TextView bottomText;
		View rightBorder;
		private final SubheaderView subheader;

        GroupHolder(View view) {
			root = (LinearLayout)view;
			leftButton = root.findViewById(R.id.image_button_left);
			textGroup = root.findViewById(R.id.view_group_text_view_double_lined);
			topText = textGroup.findViewById(R.id.text_view_top);
			topRightText = textGroup.findViewById(R.id.text_view_top_right);
			bottomText = textGroup.findViewById(R.id.text_view_bottom);
			rightBorder = root.findViewById(R.id.view_right_border);
			subheader = root.findViewById(R.id.subheader_item_root);
		}
	}

	/**
	 * Interface for listener for menu.
	 */
	public interface MenuListener {
		void onItemAction(View view, final FragmentArgs item);
	}

	/**
	 * Interface for listener that has to be connected with
	 * each generated <code>ImageButton</code> item.
	 */
	public interface ItemListener {
	}

	/**
	 * Hide all group headers.
	 * @param hide <code>true</code> to hide them.
	 */
	public void setHideGroups(boolean hide) {
		hideGroups = hide;
		notifyDataSetChanged();
	}

	/**
	 * Set selection indentation.
	 * @param indented indentation enabled.
	 */
	void setIndented(boolean indented) {
		this.indented = indented;
	}
}
