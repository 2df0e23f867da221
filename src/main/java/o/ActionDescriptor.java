/*
 * Holds the metadata for one action. It can be built two ways: a copy constructor that takes
 * fields from another descriptor or falls back to fixed defaults, or a field-by-field constructor
 * that starts with empty entry and item lists. The getters override those of DescriptorBase, and
 * getItem reads the items list by position.
 */
package o;

import java.util.ArrayList;

// Metadata for a single action descriptor: name, code, priority, kind, weight, scale,
// label and the entry/item lists it holds. The copy constructor shares those lists.
public class ActionDescriptor extends DescriptorBase {
	// action metadata

	protected String name;
	protected int code;
	protected int priority;
	private Definitions.Kind kind;

	protected double weight;
	protected double scale;

	protected boolean enabled;
	protected String label;
	protected ArrayList <DescriptorEntry> entries;
	protected ArrayList <DescriptorItem> items;

	private boolean flagged;

	// copy constructor; a null source gives the default descriptor
	public ActionDescriptor (ActionDescriptor _other) {
		// The base part is built from the same source first, and this happens even when the source
		// is null.
		super (_other);
		if (_other == null) {
			name = "unknown";
			// The default code is 0xff, unlike the unknown descriptor in ActionRegistry.describe,
			// which takes its code from the caller.
			code = 0xff;
			priority = 0;
			kind = Definitions.Kind.ENUM;
			weight = 1;
			scale = 0;
			label = "";
			enabled = false;
			enabledFlags = new ArrayList <> ();
			entries = new ArrayList <DescriptorEntry> ();
			items = new ArrayList <DescriptorItem> ();
			flagged = false;
		} else {
			name = _other.name;
			code = _other.code;
			priority = _other.priority;
			kind = _other.kind;
			weight = _other.weight;
			scale = _other.scale;
			label = _other.label;
			enabled = _other.enabled;
			// Only the list references are assigned, so an entry added through either descriptor
			// shows up in both.
			entries = _other.entries;
			items = _other.items;
			flagged = _other.flagged;
		}
	}

	/**
	 * The description argument is stored as the label, and flagged starts false here, as in the
	 * copy constructor's default branch; only setFlagged changes it afterwards.
	 */
	protected ActionDescriptor (String _name, int _code, int _priority, double _weight, double _scale, String _description, boolean _enabled, Definitions.Kind _kind) {
		name = _name;
		code = _code;
		priority = _priority;
		kind = _kind;
		weight = _weight;
		scale = _scale;
		label = _description;
		enabled = _enabled;
		entries = new ArrayList <DescriptorEntry> ();
		items = new ArrayList <DescriptorItem> ();
		flagged = false;
	}

	public int getCode () {
		return code;
	}

	@Override
	public int getPriority () {
		return priority;
	}

	@Override
	protected double getScale () {
		return scale;
	}

	@Override
	protected double getWeight () {
		return weight;
	}

	@Override
	protected String getName () {
		return name;
	}

	public boolean isEnabled () {
		return enabled;
	}

	protected void setFlagged (boolean _flagged) {
		flagged = _flagged;
	}

	@Override
	protected DescriptorItem getItem (int _index) {
		// An out-of-range index, including a negative one, gives null instead of throwing.
		if (_index >= 0 && _index < items.size()) {
			return items.get (_index);
		}
		return null;
	}

}
