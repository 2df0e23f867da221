/*
 * Draws one configured item as a custom view: a number with its unit, or plain multi-line text,
 * with an optional title row and an optional image, all styled from the Person held in item. init
 * or setItem build the six paints through setupPaints, and these must exist before measuring or
 * drawing because both read them. setValues stores the strings and asks for a redraw. onMeasure
 * sizes the view from measureContent. onDraw recomputes the four edge insets and textHeight,
 * places the image (which narrows the edges), then hands off to drawLines or drawValue. Those
 * helpers call computeOrigin, drawLabel and centerY, which read the per-frame state onDraw has
 * just set, so they only give valid positions during a draw.
 */
package o;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

public class SystemUpdateInfo extends PictureInPictureParams
{
	/**
	 * Insets in pixels, reset in every onDraw and widened by image placement; rightEdge and
	 * bottomEdge are distances from the right and bottom sides, not coordinates.
	 */
	private int bottomEdge;
	private int leftEdge;
	private int rightEdge;
	private int topEdge;
	private Paint labelPaint;
	private Paint labelStrokePaint;
	/**
	 * Title row height plus two gaps, or zero when no title is shown; drawLabel treats a value
	 * above zero as its cue to draw.
	 */
	private int textHeight;
	/**
	 * Shared between onDraw, which fills it with the full title's bounds, and drawLabel, which
	 * overwrites it while shortening the title.
	 */
	private final Rect textBounds = new Rect();
	private final Rect imageRect = new Rect();
	private Paint textPaint;
	private int viewHeight;
	private Paint valueStrokePaint;
	private int viewWidth;
	/**
	 * valueText is the whole value string, numberText the number part and unitText the unit part;
	 * drawValue chooses among them.
	 */
	private String valueText;
	private String numberText;
	private String unitText;
	private Paint unitPaint;
	private Paint unitStrokePaint;
	private double number;
	/**
	 * For item type 1, content is only measured and drawn once this is true, and only copyFrom
	 * sets it.
	 */
	private boolean valuesSet;
	/**
	 * Scaled once when the class loads, so it is not recomputed per draw.
	 */
	private static final float gap = scaleSize(2.0f);
	
	@Override
	protected void assignItem(final PictureInPictureUiState state, final boolean b, final boolean b2) {
		// The cast assumes every state passed here is a Person; any other type throws
		// ClassCastException.
		this.setItem((Person)state, b, b2);
	}
	
	public SystemUpdateInfo(final Context context) {
		this(context, null);
	}
	
	public SystemUpdateInfo(final Context context, final AttributeSet set) {
		super(context, set);
	}
	
	public void refreshPaints(final boolean b) {
		this.setupPaints(b);
	}
	
	@Override
	protected void init(final AttributeSet set) {
		// A fresh default item with "-" as the placeholder number; the defaults are applied only
		// when no AttributeSet was given, as with the single-argument constructor.
		this.item = new Person();
		this.numberText = "-";
		this.unitText = "";
		this.valuesSet = false;
		this.setupPaints(set == null);
	}
	
	/**
	 * Builds every paint from the current item, so it must run again after the item changes. Flag
	 * 1 is anti-aliasing. Each stroke paint is drawn before its fill paint, so the outline sits
	 * behind the glyphs.
	 */
	private void setupPaints(final boolean b) {
		final float n = 0.5f;
		this.textPaint = new Paint(1);
		this.textPaint.setTextSize(scaleSize(((Person)this.item).getTextSize()));
		this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// Preview mode ignores the item's text colour and uses the global highlight colour.
		if (this.isPreviewMode()) {
			this.textPaint.setColor(CompositeList.instance.getHighlightColor());
		}
		else {
			this.textPaint.setColor(((Person)this.item).getTextColor());
		}
		this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Copying textPaint keeps its size and typeface, so the outline matches the fill glyph for
		// glyph and only colour, style and width change.
		this.valueStrokePaint = new Paint(this.textPaint);
		this.valueStrokePaint.setColor(((Person)this.item).textStrokeColor);
		this.valueStrokePaint.setStyle(Paint.Style.STROKE);
		this.valueStrokePaint.setStrokeWidth(scaleSize(((Person)this.item).textStrokeWidth));
		this.unitPaint = new Paint(1);
		this.unitPaint.setTextSize(scaleSize(((Person)this.item).getTitleSize()));
		this.unitPaint.setTypeface(ViewHelper.getTypeface(FontSettings.instance.getTitleFont()));
		this.unitPaint.setColor(((Person)this.item).titleColor);
		this.unitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.unitStrokePaint = new Paint(1);
		this.unitStrokePaint.setTextSize(scaleSize(((Person)this.item).getTitleSize()));
		this.unitStrokePaint.setTypeface(ViewHelper.getTypeface(FontSettings.instance.getTitleFont()));
		this.unitStrokePaint.setColor(((Person)this.item).titleStrokeColor);
		this.unitStrokePaint.setStyle(Paint.Style.STROKE);
		this.unitStrokePaint.setStrokeWidth(scaleSize(((Person)this.item).titleStrokeWidth));
		// Label paints use half the text size through n, e.g. a text size of 20 gives 10 before
		// scaling.
		this.labelPaint = new Paint(this.textPaint);
		this.labelPaint.setTextSize(scaleSize(((Person)this.item).getTextSize() * n));
		this.labelStrokePaint = new Paint(this.valueStrokePaint);
		this.labelStrokePaint.setTextSize(scaleSize(((Person)this.item).getTextSize() * n));
		if (b) {
			this.applyDefaults();
		}
	}
	
	protected void setItem(final Person person, final boolean b, final boolean b2) {
		try {
			// The old item's type and text are read before it is replaced, so that b2 can carry
			// them onto the copy.
			final int itemType = ((Person)this.item).getItemType();
			final String text = ((Person)this.item).getText();
			this.item = (Person)person.getCopy();
			if (b2) {
				((Person)this.item).setItemType(itemType);
				((Person)this.item).setText(text);
			}
			this.setTitle(ItemTitles.instance.getTitle(((Person)this.item).getItemType(), true));
			this.setPaidVersionOnly(ItemTypes.instance.isPaidOnly(((Person)this.item).getItemType()));
		}
		catch (Exception ex) {
			ErrorReporter.report(ex, "setItem(" + person + ", " + b + ", " + b2 + ")");
		}
		this.setupPaints(b);
	}
	
	@Override
	public void setItemType(final int n) {
		((Person)this.item).setItemType(n);
		// Clearing the number, unit and text keeps contents from the previous type from being
		// drawn under the new one.
		this.numberText = "";
		this.unitText = "";
		((Person)this.item).setText("");
	}
	
	public void copyFrom(final SystemUpdateInfo systemUpdateInfo) {
		// Goes through setValues, so preview substitution applies. If the value text ends up
		// empty, fixed sample strings are used instead, and valuesSet turns on drawing for type 1.
		this.setValues(systemUpdateInfo.number, systemUpdateInfo.valueText, systemUpdateInfo.numberText, systemUpdateInfo.unitText);
		if (TextUtils.isEmpty((CharSequence)this.valueText)) {
			this.valueText = "123.4 km/s";
			this.numberText = "123.4";
			this.unitText = "km/h";
		}
		this.valuesSet = true;
	}
	
	public void setValues(final double number, final String valueText, final String numberText, final String unitText) {
		this.number = number;
		// Each of the value and number texts takes one of three routes: empty becomes "", preview
		// mode replaces it with what the source's read() returns, and otherwise the argument is
		// kept.
		if (TextUtils.isEmpty((CharSequence)valueText)) {
			this.valueText = "";
		}
		else if (this.isPreviewMode()) {
			// In preview mode the text comes from a provider class that is resolved at run time.
			final Object source = PreviewSource.instance.getSource();
			String previewText;
			try {
				previewText = (String)((Class<?>)ClassResolver.resolve(12 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), (char)(-16724035 - Color.rgb(0, 0, 0)), 9 - TextUtils.indexOf("", "", 0, 0))).getMethod("read", (Class<?>[])null).invoke(source, (Object[])null);
			}
			catch (Throwable e) {
				final Throwable cause = e.getCause();
				// Reflection wraps the target's exception, so its cause is unwrapped and rethrown
				// unchecked, with the caught throwable used when there is no cause.
				throw rethrow(cause != null ? cause : e);
			}
			this.valueText = previewText;
		}
		else {
			this.valueText = valueText;
		}
		if (TextUtils.isEmpty((CharSequence)numberText)) {
			this.numberText = "";
		}
		else if (this.isPreviewMode()) {
			final Object source = PreviewSource.instance.getSource();
			String previewText;
			try {
				final int start = (ViewConfiguration.getPressedStateDuration() >> 16) + 12;
				final char key = (char)(TextUtils.lastIndexOf("", '0') + 53182);
				final float maxVolume = AudioTrack.getMaxVolume();
				previewText = (String)((Class<?>)ClassResolver.resolve(start, key, 10 - (maxVolume > 0.0f ? 1 : maxVolume == 0.0f ? 0 : -1))).getMethod("read", (Class<?>[])null).invoke(source, (Object[])null);
			}
			catch (Throwable e) {
				final Throwable cause = e.getCause();
				throw rethrow(cause != null ? cause : e);
			}
			this.numberText = previewText;
		}
		else {
			this.numberText = numberText;
		}
		// The unit text is never replaced in preview mode.
		if (TextUtils.isEmpty((CharSequence)unitText)) {
			this.unitText = "";
		}
		else {
			this.unitText = unitText;
		}
		// Only a redraw is requested, not a new layout, so the measured size stays as it was.
		this.invalidate();
	}
	
	@Override
	protected void onMeasure(final int n, final int n2) {
		// 1073741824 is MeasureSpec.EXACTLY and Integer.MIN_VALUE is AT_MOST. EXACTLY takes the
		// given size, AT_MOST takes the smaller of content and limit (content 180 with limit 150
		// gives 150), and anything else takes the content size.
		final int mode = View.MeasureSpec.getMode(n);
		final int size = View.MeasureSpec.getSize(n);
		final int mode2 = View.MeasureSpec.getMode(n2);
		final int size2 = View.MeasureSpec.getSize(n2);
		final int[] measureContent = this.measureContent();
		int n3;
		if (mode == 1073741824) {
			n3 = size;
		}
		else if (mode == Integer.MIN_VALUE) {
			n3 = Math.min(measureContent[0], size);
		}
		else {
			n3 = measureContent[0];
		}
		int n4;
		if (mode2 == 1073741824) {
			n4 = size2;
		}
		else if (mode2 == Integer.MIN_VALUE) {
			n4 = Math.min(measureContent[1], size2);
		}
		else {
			n4 = measureContent[1];
		}
		this.setMeasuredDimension(n3, n4);
	}
	
	private int[] measureContent() {
		final int[] array = new int[2];
		// n is twice the scaled stroke width plus a gap, the space added for each extra row.
		final int n = (int)(scaleSize(((Person)this.item).textStrokeWidth * 2.0f) + SystemUpdateInfo.gap);
		final Rect textBounds = new Rect();
		// Width and height come from a fixed sample string, so the measured size does not follow
		// the current values, except for type 2, whose item text is measured.
		this.textPaint.getTextBounds("12.4 km/yd|ft,s", 0, 15, textBounds);
		final int n2 = (int)scaleSize(((Person)this.item).getPadding());
		int n3 = (n2 << 1) + this.scaledImageSize()[0];
		// Type 1 without values reserves only padding and the image width.
		if (((Person)this.item).getItemType() != 1 || this.valuesSet) {
			if (((Person)this.item).getItemType() == 2) {
				n3 = (int)(n3 + this.valueStrokePaint.measureText(((Person)this.item).getText()));
			}
			else {
				n3 += textBounds.width();
			}
		}
		array[0] = n3;
		final int n4 = (int)scaleSize(((Person)this.item).getPadding());
		// Height is twice the inner padding plus the sample text height, plus a title row when a
		// title is shown and a unit row when the unit sits above or below.
		int height = (n4 << 1) + textBounds.height();
		if (((Person)this.item).showTitle && this.getTitle().length() > 0) {
			final Rect rect = new Rect();
			this.unitStrokePaint.getTextBounds("AFJKLM/S", 0, 8, rect);
			height = height + rect.height() + n;
		}
		if (((Person)this.item).unitPosition == Person.UnitPosition.BELOW || ((Person)this.item).unitPosition == Person.UnitPosition.ABOVE) {
			final Rect rect2 = new Rect();
			this.labelStrokePaint.getTextBounds("kjm/s", 0, 5, rect2);
			height = height + rect2.height() + n;
		}
		array[1] = height;
		final int[] array2 = array;
		final int n5 = 0;
		// The view's own padding is added last, on top of the item's inner padding.
		array2[n5] += this.getPaddingLeft() + this.getPaddingRight();
		final int[] array3 = array;
		final int n6 = 1;
		array3[n6] += this.getPaddingTop() + this.getPaddingBottom();
		return array;
	}
	
	@Override
	public void onDraw(final Canvas canvas) {
		if (this.isEnabled()) {
			canvas.drawColor(((Person)this.item).getBackgroundColor());
		}
		BluetoothGattService.instance.drawBackground(this, canvas, ((Person)this.item).getBackgroundStyle());
		this.viewWidth = this.getWidth();
		this.viewHeight = this.getHeight();
		// The item padding is added to the view padding on every side, e.g. view padding 4 and
		// item padding 6 give each edge 10.
		final int n = (int)scaleSize(((Person)this.item).getPadding());
		this.leftEdge = this.getPaddingLeft() + n;
		this.topEdge = this.getPaddingTop() + n;
		this.rightEdge = this.getPaddingRight() + n;
		this.bottomEdge = n + this.getPaddingBottom();
		this.textHeight = 0;
		final String title = this.getTitle();
		if (((Person)this.item).showTitle && title.length() > 0) {
			this.unitPaint.getTextBounds(title, 0, title.length(), this.textBounds);
			// The title's height plus a gap above and below; centerY shifts the content down by
			// half of this.
			this.textHeight = (int)(this.textBounds.height() + SystemUpdateInfo.gap * 2.0f);
		}
		if (this.isInEditMode()) {
			canvas.drawRect(0.0f, 0.0f, this.viewWidth - 1, this.viewHeight - 1, ItemTypes.instance.getEditBorderPaint());
			canvas.drawRect((float)this.leftEdge, 0.0f, this.viewWidth - this.rightEdge - 1, this.viewHeight - 1, ItemTypes.instance.getEditContentPaint());
		}
		if (((Person)this.item).image != null) {
			final int[] scaledImageSize = this.scaledImageSize();
			int leftEdge = 0;
			int n2 = 0;
			if (((Person)this.item).imagePosition == Person.ImagePosition.LEFT) {
				leftEdge = this.leftEdge;
				// Side images are centred vertically, then the matching edge grows by the image
				// width so text starts past it.
				n2 = (int)(this.centerY() - scaledImageSize[1] / 2);
				this.leftEdge += scaledImageSize[0];
			}
			else if (((Person)this.item).imagePosition == Person.ImagePosition.RIGHT) {
				leftEdge = this.viewWidth - this.rightEdge - scaledImageSize[0];
				n2 = (int)(this.centerY() - scaledImageSize[1] / 2);
				this.rightEdge += scaledImageSize[0];
			}
			else if (((Person)this.item).imagePosition == Person.ImagePosition.TOP) {
				leftEdge = this.viewWidth / 2 - scaledImageSize[0] / 2;
				n2 = this.topEdge;
				// For a top image, topEdge becomes the old top plus the image height, so the
				// content moves below the image.
				this.topEdge = scaledImageSize[1] + n2;
			}
			else if (((Person)this.item).imagePosition == Person.ImagePosition.BOTTOM) {
				leftEdge = this.viewWidth / 2 - scaledImageSize[0] / 2;
				n2 = this.viewHeight - this.bottomEdge - scaledImageSize[1];
				this.bottomEdge += scaledImageSize[1];
			}
			this.imageRect.set(leftEdge, n2, scaledImageSize[0] + leftEdge, scaledImageSize[1] + n2);
			final Paint bitmapPaint = PaintCache.instance.getBitmapPaint();
			if (this.isEnabled()) {
				canvas.drawBitmap(((Person)this.item).image, (Rect)null, this.imageRect, bitmapPaint);
			}
			else {
				// The bitmap paint comes from a shared cache, so the dimmed alpha is put back to
				// 255 straight after drawing.
				bitmapPaint.setAlpha(100);
				canvas.drawBitmap(((Person)this.item).image, (Rect)null, this.imageRect, bitmapPaint);
				bitmapPaint.setAlpha(255);
			}
		}
		// Uses the same type-1 gate as measureContent, so the drawn content matches the measured
		// content.
		if (((Person)this.item).getItemType() != 1 || this.valuesSet) {
			if (ItemTypes.instance.isTextType(((Person)this.item).getItemType())) {
				this.drawLines(canvas, ((Person)this.item).getText());
			}
			else {
				this.drawValue(canvas);
			}
		}
	}
	
	private void drawLines(final Canvas canvas, final String s) {
		if (TextUtils.isEmpty((CharSequence)s)) {
			return;
		}
		final Rect rect = new Rect();
		final String[] split = s.split("\n");
		final String[] array = split;
		// Only the width of rect is read later by computeOrigin: the widest right extent measured
		// from the smaller of 0 and the lowest left bound.
		for (int length = array.length, i = 0; i < length; ++i) {
			final String s2 = array[i];
			final Rect rect2 = new Rect();
			this.textPaint.getTextBounds(s2, 0, s2.length(), rect2);
			rect.left = Math.min(rect.left, rect2.left);
			rect.top -= rect2.top;
			rect.right = Math.max(rect.right, rect2.right);
			rect.bottom += rect2.bottom;
		}
		final Geometry2.Point origin = this.computeOrigin(rect, split.length);
		this.drawLabel(canvas);
		for (final String text : split) {
			canvas.drawText(text, origin.x, origin.y, this.valueStrokePaint);
			canvas.drawText(text, origin.x, origin.y, this.textPaint);
			// Advances by one line height, ascent plus descent, the same step computeOrigin uses
			// when it centres n lines.
			origin.y += -this.textPaint.ascent() + this.textPaint.descent();
		}
	}
	
	private void drawValue(final Canvas canvas) {
		// With the unit hidden only the number is drawn; with an empty unit the whole value text
		// is drawn instead.
		if (!((Person)this.item).showUnit) {
			this.drawLines(canvas, this.numberText);
			return;
		}
		if (TextUtils.isEmpty((CharSequence)this.unitText)) {
			final String text = this.valueText;
			this.drawLines(canvas, text);
			return;
		}
		final Rect rect = new Rect();
		this.textPaint.getTextBounds(this.numberText, 0, this.numberText.length(), rect);
		final Geometry2.Point origin = this.computeOrigin(rect, 1);
		this.drawLabel(canvas);
		// For "km/h", "km" goes above a short line and "h" below it, to the right of the number.
		if (((Person)this.item).unitPosition == Person.UnitPosition.RIGHT && this.unitText.contains("/")) {
			// Units like "km/h" are drawn as a fraction next to the number.
			final int index = this.unitText.indexOf("/");
			final String substring = this.unitText.substring(0, index);
			final String substring2 = this.unitText.substring(index + 1);
			final Rect rect2 = new Rect();
			this.labelStrokePaint.getTextBounds(substring, 0, substring.length(), rect2);
			final Rect rect3 = new Rect();
			this.labelStrokePaint.getTextBounds(substring2, 0, substring2.length(), rect3);
			final int n = (int)(scaleSize(((Person)this.item).textStrokeWidth * 2.0f) + SystemUpdateInfo.gap);
			final int max = Math.max(rect2.width(), rect3.width());
			final int n2 = n / 2;
			// shift is half the fraction width plus half the spacing, e.g. max 20 and n 6 give 13,
			// so the number and fraction are centred as a pair. LEFT alignment undoes the shift
			// and RIGHT doubles it.
			final float shift = max / 2 + n2;
			origin.x -= shift;
			final Geometry2.Point upperPos = new Geometry2.Point();
			final Geometry2.Point lowerPos = new Geometry2.Point();
			final Geometry2.Point linePos = new Geometry2.Point();
			linePos.x = origin.x + rect.width() + n;
			linePos.y = this.centerY();
			upperPos.x = linePos.x + (max - rect2.width()) / 2.0f;
			// Subtracting descent puts the upper part's glyphs just above the line; subtracting
			// the negative ascent puts the lower part just below it.
			upperPos.y = linePos.y - this.labelStrokePaint.descent();
			lowerPos.x = linePos.x + (max - rect3.width()) / 2.0f;
			lowerPos.y = linePos.y - this.labelStrokePaint.ascent();
			if (((Person)this.item).textAlign == Person.TextAlign.LEFT) {
				origin.x += shift;
				upperPos.x += shift;
				lowerPos.x += shift;
				linePos.x += shift;
			}
			else if (((Person)this.item).textAlign == Person.TextAlign.RIGHT) {
				origin.x -= shift;
				upperPos.x -= shift;
				lowerPos.x -= shift;
				linePos.x -= shift;
			}
			canvas.drawText(substring, upperPos.x, upperPos.y, this.labelStrokePaint);
			canvas.drawText(substring, upperPos.x, upperPos.y, this.labelPaint);
			canvas.drawText(substring2, lowerPos.x, lowerPos.y, this.labelStrokePaint);
			canvas.drawText(substring2, lowerPos.x, lowerPos.y, this.labelPaint);
			// The dividing line runs from one gap past linePos.x to max plus two gaps past it,
			// overhanging the wider part slightly.
			canvas.drawLine(linePos.x + SystemUpdateInfo.gap, linePos.y, linePos.x + max + 2.0f * SystemUpdateInfo.gap, linePos.y, this.labelStrokePaint);
			canvas.drawLine(linePos.x + SystemUpdateInfo.gap, linePos.y, linePos.x + max + 2.0f * SystemUpdateInfo.gap, linePos.y, this.labelPaint);
		}
		else {
			final Rect rect4 = new Rect();
			this.labelStrokePaint.getTextBounds(this.unitText, 0, this.unitText.length(), rect4);
			final Geometry2.Point unitPos = new Geometry2.Point();
			if (((Person)this.item).unitPosition == Person.UnitPosition.BELOW) {
				// BELOW raises the number by half the unit height and ABOVE lowers it, so the two
				// stay centred as a block; in both cases the unit's right end lines up with the
				// number's right end.
				origin.y -= rect4.height() / 2.0f;
				unitPos.x = origin.x + rect.width() - rect4.width();
				unitPos.y = origin.y + SystemUpdateInfo.gap - this.labelPaint.ascent();
			}
			else if (((Person)this.item).unitPosition == Person.UnitPosition.ABOVE) {
				origin.y += rect4.height() / 2.0f;
				unitPos.x = origin.x + rect.width() - rect4.width();
				unitPos.y = origin.y + this.textPaint.ascent() - this.labelPaint.descent();
				unitPos.y = origin.y + this.textPaint.ascent() - SystemUpdateInfo.gap;
			}
			else if (((Person)this.item).unitPosition == Person.UnitPosition.RIGHT) {
				// The RIGHT unit uses the same centring as the fraction case, with a spacing of
				// twice the stroke width plus 2 before scaling.
				final int n3 = (int)scaleSize(((Person)this.item).textStrokeWidth * 2.0f + 2.0f);
				final int n4 = rect4.width() / 2;
				final int n5 = n3 / 2;
				origin.x -= n4 + n5;
				unitPos.x = origin.x + rect.width() + n3;
				unitPos.y = this.centerY();
				// Subtracting the average of descent and ascent centres the unit glyphs vertically
				// on centerY.
				unitPos.y -= (this.labelPaint.descent() + this.labelPaint.ascent()) / 2.0f;
				if (((Person)this.item).textAlign == Person.TextAlign.LEFT) {
					origin.x += n4 + n5;
					unitPos.x += n4 + n5;
				}
				else if (((Person)this.item).textAlign == Person.TextAlign.RIGHT) {
					origin.x -= n4 + n5;
					unitPos.x -= n4 + n5;
				}
			}
			canvas.drawText(this.unitText, unitPos.x, unitPos.y, this.labelStrokePaint);
			canvas.drawText(this.unitText, unitPos.x, unitPos.y, this.labelPaint);
		}
		// The number is drawn last, over any unit or label drawn before it.
		canvas.drawText(this.numberText, origin.x, origin.y, this.valueStrokePaint);
		canvas.drawText(this.numberText, origin.x, origin.y, this.textPaint);
	}
	
	private void drawLabel(final Canvas canvas) {
		if (this.textHeight > 0 && !this.getTitle().isEmpty()) {
			float n;
			String substring;
			boolean truncated = false;
			// Shorten the title until it fits into the free width.
			for (substring = this.getTitle(), n = this.viewWidth - this.rightEdge - this.leftEdge - this.textBounds.width(); n < scaleSize(4.0f) && !substring.isEmpty(); n = this.viewWidth - this.rightEdge - this.leftEdge - this.textBounds.width()) {
				substring = substring.substring(0, substring.length() - 1);
				this.unitPaint.getTextBounds(substring, 0, substring.length(), this.textBounds);
				truncated = true;
			}
			if (truncated) {
				substring += ".";
			}
			// Adding half the free width centres the title horizontally; the y value centres the
			// glyphs inside the title row below topEdge.
			canvas.drawText(substring, this.leftEdge + n / 2.0f, this.topEdge + SystemUpdateInfo.gap + this.textBounds.height() / 2.0f - (this.unitPaint.descent() + this.unitPaint.ascent()) / 2.0f, this.unitStrokePaint);
			canvas.drawText(substring, this.leftEdge + n / 2.0f, this.topEdge + SystemUpdateInfo.gap + this.textBounds.height() / 2.0f - (this.unitPaint.descent() + this.unitPaint.ascent()) / 2.0f, this.unitPaint);
		}
	}
	
	private Geometry2.Point computeOrigin(final Rect rect, final int n) {
		final Geometry2.Point origin = new Geometry2.Point();
		// Half the stroke width is kept as an inset so the outline is not cut off at the aligned
		// edge; RIGHT alignment takes a further 4 scaled pixels off.
		final float n2 = scaleSize(((Person)this.item).textStrokeWidth) / 2.0f;
		if (((Person)this.item).textAlign == Person.TextAlign.LEFT) {
			origin.x = this.leftEdge + n2;
		}
		else if (((Person)this.item).textAlign == Person.TextAlign.RIGHT) {
			origin.x = this.viewWidth - this.rightEdge - rect.width() - n2 - scaleSize(4.0f);
		}
		else {
			origin.x = this.leftEdge + (this.viewWidth - this.rightEdge - this.leftEdge - rect.width()) / 2.0f;
		}
		origin.y = this.centerY();
		// Gives the baseline that centres a single line on centerY; for n lines it moves up by
		// (n-1)/2 line heights, e.g. 3 lines of height 30 move up 30.
		origin.y -= (this.textPaint.descent() + this.textPaint.ascent()) / 2.0f;
		if (n > 1) {
			origin.y -= (-this.textPaint.ascent() + this.textPaint.descent()) * (n - 1) / 2.0f;
		}
		return origin;
	}
	
	/**
	 * The longer image side is scaled to imageSize and the other keeps the aspect ratio, e.g. a
	 * 200x100 image with size 50 gives 50x25; with no image the result is {0, 0}.
	 */
	private int[] scaledImageSize() {
		if (((Person)this.item).image != null) {
			final int n = (int)scaleSize(((Person)this.item).imageSize);
			int n2;
			int n3;
			if (((Person)this.item).image.getWidth() > ((Person)this.item).image.getHeight()) {
				n2 = n;
				n3 = (int)((double)n / ((Person)this.item).image.getWidth() * ((Person)this.item).image.getHeight());
			}
			else {
				n2 = (int)((double)n / ((Person)this.item).image.getHeight() * ((Person)this.item).image.getWidth());
				n3 = n;
			}
			return new int[] { n2, n3 };
		}
		return new int[2];
	}
	
	private float centerY() {
		// The midpoint between the top and bottom edges. When showTitle is set it moves down by
		// half the title height plus a gap, and the gap is added even when textHeight is zero.
		float n = this.topEdge + (this.viewHeight - this.topEdge - this.bottomEdge) / 2.0f;
		if (((Person)this.item).showTitle) {
			n += this.textHeight / 2.0f + SystemUpdateInfo.gap;
		}
		return n;
	}
	
	// Size conversion is looked up by name at run time.
	private static float scaleSize(final float value) {
		try {
			// The static read method is called with a null target, and every failure goes through
			// rethrow.
			return (Float)Class.forName("o.access$300").getMethod("read", float.class).invoke(null, value);
		}
		catch (Throwable e) {
			final Throwable cause = e.getCause();
			throw rethrow(cause != null ? cause : e);
		}
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T)thrown;
	}
}
