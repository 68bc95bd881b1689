package com.lorbebex.common.android.ui.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.solveren.walk.R;

public class AutoResizeTextView extends CustomFontView {

	/**
	 * The default is the same for every view; the limits below are each view's own, from its
	 * attributes.
	 */
	private static int DEFAULT_MIN_FONT_SIZE;
	private int minFontSize, maxFontSize;

	private int maxLines = 0;

	private boolean addEllipsis = false;
	private static final String ellipsisString = "...";

	private boolean needsResize = false;
	private int fontSize;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// In the layout editor preview, the resource and attribute reads are skipped and the
		// fields keep their defaults.
		if (isInEditMode())
			return;

		DEFAULT_MIN_FONT_SIZE = (int) context.getResources().getDimension(R.dimen.font_size_xsmall);
		fontSize = (int) this.getTextSize();
		// The size set in XML becomes the upper bound for shrinking.
		maxFontSize = fontSize;

		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
				com.lorbebex.resources.R.styleable.AutoResizeTextView, 0, 0);

		try {
			minFontSize = typedArray.getDimensionPixelSize(
					com.lorbebex.resources.R.styleable.AutoResizeTextView_minFontSize, DEFAULT_MIN_FONT_SIZE);
			maxLines = typedArray.getInt(com.lorbebex.resources.R.styleable.AutoResizeTextView_maxLines, 0);
			addEllipsis = typedArray.getBoolean(com.lorbebex.resources.R.styleable.AutoResizeTextView_addEllipsis, false);
		} finally {
			// The finally block returns the array even if a read throws.
			typedArray.recycle();
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		needsResize = true;
		resetTextSize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw || h != oldh) {
			needsResize = true;
			// Since this view may be reused, it is good to reset the text size
			resetTextSize();
		}
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		fontSize = (int) this.getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		fontSize = (int) this.getTextSize();
	}

	/**
	 * Applies fontSize in pixels, then sets fontSize back to maxFontSize. Does nothing when
	 * fontSize is 0 or less.
	 */
	public void resetTextSize() {
		if (fontSize > 0) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			fontSize = maxFontSize;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed || needsResize) {
			// The space excludes compound padding, which includes any drawables.
			int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
			resizeText(widthLimit, heightLimit);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Resize the text size with specified width and height
	 */
	public void resizeText(int width, int height) {
		CharSequence text = getText();
		// Do not resize if the view does not have dimensions, there is no text
		// or no font size is set
		if (text == null || text.length() == 0 || height <= 0 || width <= 0 || fontSize == 0) {
			return;
		}

		// Get the text view's paint object
		TextPaint textPaint = getPaint();

		// Start from the current text size, capped at the maximum
		int targetTextSize = Math.min(fontSize, maxFontSize);

		// Check whether the text fits at this size
		boolean textFits = getTextFits(text, textPaint, width, height, targetTextSize);

		// Until we either fit within our text view or we had reached our min text size, incrementally try smaller sizes
		while (!textFits && targetTextSize > minFontSize) {
			// Steps down one pixel per pass. Going from 40 to a minimum of 12 can take up to 28
			// more layouts.
			targetTextSize = Math.max(targetTextSize - 1, minFontSize);
			textFits = getTextFits(text, textPaint, width, height, targetTextSize);
		}

		maybeAddEllipsis(targetTextSize, text, textPaint, width, height);

		// Apply the chosen text size to the paint
		textPaint.setTextSize(targetTextSize);

		// Reset force resize flag
		needsResize = false;
		// Clearing this view's flag keeps the ellipsized text from being cut again on the next pass.
		addEllipsis = false;
	}

	private boolean getTextFits(final CharSequence text, TextPaint textPaint, final int width, final int height,
			float textSize) {
		textPaint.setTextSize(textSize);

		StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
				true);

		boolean linesFit = true;
		if (maxLines > 0) {
			linesFit = layout.getLineCount() <= maxLines;
		}

		return layout.getHeight() <= height && linesFit;
	}

	private void maybeAddEllipsis(final int targetTextSize, final CharSequence text, TextPaint textPaint, final int width,
			final int height) {
		// Trimming happens only when shrinking reached the minimum, but the text is measured at
		// maxFontSize.
		if (addEllipsis && targetTextSize == minFontSize) {
			textPaint.setTextSize(maxFontSize);
			StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
					false);
			// Takes the line above the one at the height limit, never going below the first line.
			int lastLine = layout.getLineForVertical(height) - 1;
			if (lastLine < 0)
				lastLine = 0;
			int start = layout.getLineStart(lastLine);
			int end = layout.getLineEnd(lastLine);
			float lineWidth = layout.getLineWidth(lastLine);
			float ellipseWidth = textPaint.measureText(ellipsisString);
			// Drops characters until the line plus "..." fits. With width 200 and an ellipsis of
			// 15, the line must measure 185 or less. It stops at the line's start.
			while (width < lineWidth + ellipseWidth && end > start) {
				lineWidth = textPaint.measureText(text.subSequence(start, --end + 1).toString());
			}
			// setText triggers onTextChanged, which marks the view for another resize.
			setText(text.subSequence(0, end) + ellipsisString);

		}
	}
}
