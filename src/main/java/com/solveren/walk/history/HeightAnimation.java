/*
 * Animates a view's height by rewriting its layout height on each frame and requesting a new
 * layout.
 */
package com.solveren.walk.history;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Sets the view height linearly between the bounds, in pixels.
 */
class HeightAnimation extends Animation {

	private final View view;
	private final int startHeight;
	private final int endHeight;

	public HeightAnimation(View view, int startHeight, int endHeight) {
		this.view = view;
		this.startHeight = startHeight;
		this.endHeight = endHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: from 100 to 300 at interpolatedTime 0.25 gives 100 + 200 × 0.25 = 150. The int
		// cast truncates toward zero.
		view.getLayoutParams().height = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
		view.requestLayout();
	}
}
