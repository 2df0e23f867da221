/*
 * Shows an image whose background and image tint are handled by two helpers, both configured in
 * the constructor from the XML attributes. Every image or background setter lets ImageView store
 * the new content and then has the matching helper react to it, except setImageResource, which
 * hands the resource wholly to the helper. drawableStateChanged reapplies both tints so a
 * state-dependent tint follows the view's state. Once setImageLevel has run, hasLevelSet keeps
 * later setImageDrawable calls from preparing the drawable or reapplying the helper's level, so an
 * explicitly set level is not overwritten.
 */
package o;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintImageView extends ImageView {
	
	private final BackgroundTintHelper backgroundHelper;
	private final ImageTintHelper imageHelper;
	private boolean hasLevelSet = false;
	
	public TintImageView(Context context) {
		this(context, null);
	}
	
	public TintImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		// The wrapped context is passed up, so getContext() used in the verification and by the
		// helpers refers to the wrapped context, not the raw argument.
		super(ThemedContextWrapper.wrap(context), attrs, defStyleAttr);
		ThemeVerifier.verify(this, getContext());
		backgroundHelper = new BackgroundTintHelper(this);
		backgroundHelper.loadFromAttributes(attrs, defStyleAttr);
		imageHelper = new ImageTintHelper(this);
		imageHelper.loadFromAttributes(attrs, defStyleAttr);
	}
	
	// the image is set by the helper, super is intentionally not called
	@Override
	public void setImageResource(int resId) {
		// The superclass constructor can call overridden setters before the helper fields are
		// assigned, which is why each setter checks its helper for null.
		if (imageHelper != null) {
			imageHelper.setImageResource(resId);
		}
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		// A null drawable skips preparation but is still passed to ImageView, which clears the
		// image.
		if (imageHelper != null && drawable != null && !hasLevelSet) {
			imageHelper.prepareDrawable(drawable);
		}
		super.setImageDrawable(drawable);
		if (imageHelper != null) {
			imageHelper.applyTint();
			// Skipped after setImageLevel so the level chosen by the caller stays on the new
			// drawable.
			if (! hasLevelSet) {
				imageHelper.applyLevel();
			}
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap)
	{    super.setImageBitmap(bitmap);
		if (imageHelper != null) {
			imageHelper.applyTint();
		}
	}
	
	@Override
	public void setImageURI(Uri uri)
	{    super.setImageURI(uri);
		if (imageHelper != null) {
			imageHelper.applyTint();
		}
	}
	
	@Override
	public void setBackgroundResource(int resId) {
		super.setBackgroundResource(resId);
		if (backgroundHelper != null) {
			backgroundHelper.onSetBackgroundResource(resId);
		}
	}
	
	@Override
	public void setBackgroundDrawable(Drawable drawable)
	{    super.setBackgroundDrawable(drawable);
		if (backgroundHelper != null) {
			backgroundHelper.onSetBackgroundDrawable(drawable);
		}
	}
	
	public void setSupportBackgroundTintList(ColorStateList tint) {
		if (backgroundHelper != null) {
			backgroundHelper.setTintList(tint);
		}
	}
	
	public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
		if (backgroundHelper != null) {
			backgroundHelper.setTintMode(tintMode);
		}
	}
	
	public void setSupportImageTintList(ColorStateList tint) {
		if (imageHelper != null) {
			imageHelper.setTintList(tint);
		}
	}
	
	public void setSupportImageTintMode(PorterDuff.Mode tintMode) {
		if (imageHelper != null) {
			imageHelper.setTintMode(tintMode);
		}
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (backgroundHelper != null) {
			backgroundHelper.applyTint();
		}
		if (imageHelper != null) {
			imageHelper.applyTint();
		}
	}
	
	/**
	 * Overlapping rendering is reported only when both the image helper and ImageView allow it.
	 */
	@Override
	public boolean hasOverlappingRendering()
	{    return imageHelper.allowsOverlappingRendering() && super.hasOverlappingRendering();
	}
	
	@Override
	public void setImageLevel(int level)
	{    super.setImageLevel(level);
		hasLevelSet = true;
	}
}
