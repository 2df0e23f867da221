/*
 * Loads the check-mark drawable and its tint from XML attributes when the view is inflated, and
 * keeps a support tint list and mode that it reapplies to the check mark whenever one is set.
 * loadFromAttributes runs once with the inflation attributes. The two setters record a value and
 * immediately call applyCheckMarkTint. consumeSkipOrApply lets a caller reach that same apply step
 * on only every other call.
 */
package o;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import androidx.appcompat.R;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CheckedTextViewCompat;

class CheckedTextViewHelper
{
	/**
	 * The view whose check mark this helper reads, replaces and tints.
	 */
	private final CheckedTextView checkedTextView;
	private ColorStateList tintList = null;
	private PorterDuff.Mode tintMode = null;
	/**
	 * These flags separate a tint never set from one explicitly set to null, so applyCheckMarkTint
	 * changes the drawable only after a setter has run.
	 */
	private boolean hasTintList = false;
	private boolean hasTintMode = false;
	/**
	 * Flipped by each consumeSkipOrApply call, so tinting runs on the first call, the third call
	 * and so on.
	 */
	private boolean skipNextUpdate;

	CheckedTextViewHelper(CheckedTextView view)
	{
		this.checkedTextView = view;
	}

	void loadFromAttributes(AttributeSet attrs, int defStyleAttr)
	{
		TintTypedArray a =
				TintTypedArray.obtainStyledAttributes(
						checkedTextView.getContext(),
						attrs,
						R.styleable.CheckedTextView,
						defStyleAttr,
						0);
		// Records the resolved attribute data on the view for attribute inspection, using the same
		// styleable and default style as the read above.
		ViewCompat.saveAttributeDataForStyleable(
				checkedTextView,
				checkedTextView.getContext(),
				R.styleable.CheckedTextView,
				attrs,
				a.getWrappedTypeArray(),
				defStyleAttr,
				0);
		try
		{
			// Becomes true only when the checkMarkCompat drawable was installed; while false, the
			// android:checkMark attribute is used instead.
			boolean appliedTintFromCheckMarkCompat = false;
			if (a.hasValue(R.styleable.CheckedTextView_checkMarkCompat))
			{
				int checkMarkResourceId =
						a.getResourceId(R.styleable.CheckedTextView_checkMarkCompat, 0);
				// A resource id of 0 means the attribute did not resolve to a resource, so no
				// drawable is loaded.
				if (checkMarkResourceId != 0)
				{
					try
					{
						checkedTextView.setCheckMarkDrawable(
								AppCompatResources.getDrawable(checkedTextView.getContext(), checkMarkResourceId));
						appliedTintFromCheckMarkCompat = true;
					}
					catch (Resources.NotFoundException nfe)
					{
						// Falls back to android:checkMark below
					}
				}
			}

			if (!appliedTintFromCheckMarkCompat
			&&  a.hasValue(R.styleable.CheckedTextView_android_checkMark))
			{
				int checkMarkResourceId =
						a.getResourceId(R.styleable.CheckedTextView_android_checkMark, 0);
				if (checkMarkResourceId != 0)
					checkedTextView.setCheckMarkDrawable(
							AppCompatResources.getDrawable(checkedTextView.getContext(), checkMarkResourceId));
			}

			// The tint attributes are read after the drawable is set, so they act on the check
			// mark just installed.
			if (a.hasValue(R.styleable.CheckedTextView_checkMarkTint))
				CheckedTextViewCompat.setCheckMarkTintList(checkedTextView,
						a.getColorStateList(R.styleable.CheckedTextView_checkMarkTint));

			// An absent or unknown mode value becomes -1, which parseTintMode maps to its null
			// default.
			if (a.hasValue(R.styleable.CheckedTextView_checkMarkTintMode))
				CheckedTextViewCompat.setCheckMarkTintMode(checkedTextView,
						DrawableUtils.parseTintMode(
								a.getInt(R.styleable.CheckedTextView_checkMarkTintMode, -1),
								null
						));
		}
		finally
		{
			// Recycled in finally so the typed array is released even when loading a drawable
			// throws.
			a.recycle();
		}
	}

	void setSupportCheckMarkTintList(ColorStateList tint)
	{
		this.tintList = tint;
		this.hasTintList = true;
		applyCheckMarkTint();
	}

	void setSupportCheckMarkTintMode(PorterDuff.Mode tintMode)
	{
		this.tintMode = tintMode;
		this.hasTintMode = true;
		applyCheckMarkTint();
	}

	/** Applies tint if this is the first call, or skips it if this is the second call */
	void consumeSkipOrApply()
	{
		// The first call arms the flag and applies the tint; the next call only clears the flag.
		if (skipNextUpdate)
			skipNextUpdate = false;
		else
		{
			skipNextUpdate = true;
			applyCheckMarkTint();
		}
	}

	void applyCheckMarkTint()
	{
		Drawable checkMarkDrawable = CheckedTextViewCompat.getCheckMarkDrawable(checkedTextView);
		// Does nothing when there is no check mark or when neither setter has run.
		if (checkMarkDrawable != null && (hasTintList || hasTintMode))
		{
			// mutate gives this drawable its own state, so the tint does not reach other drawables
			// loaded from the same resource.
			checkMarkDrawable = DrawableCompat.wrap(checkMarkDrawable).mutate();

			if (hasTintList)
				DrawableCompat.setTintList(checkMarkDrawable, tintList);

			if (hasTintMode)
				DrawableCompat.setTintMode(checkMarkDrawable, tintMode);

			// Copies the view's current drawable state, so a stateful tint shows the right color,
			// for example when checked, without waiting for the next state change.
			if (checkMarkDrawable.isStateful())
				checkMarkDrawable.setState(checkedTextView.getDrawableState());

			checkedTextView.setCheckMarkDrawable(checkMarkDrawable);
		}
	}
}
