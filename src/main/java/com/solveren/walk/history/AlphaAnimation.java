/*
 * Fades one view's alpha in a straight line between two given values as the animation runs,
 * setting the value on the view at every frame.
 */
package com.solveren.walk.history;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class AlphaAnimation extends Animation {

	private final View view;
	private final float startAlpha;
	private final float endAlpha;
	
	public AlphaAnimation(View view, float startAlpha, float endAlpha) {
		this.view = view;
		this.startAlpha = startAlpha;
		this.endAlpha = endAlpha;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float relativeDelta = endAlpha - startAlpha;
		// interpolatedTime runs from 0 to 1, so going from 1 to 0 at 0.25 gives 1 + (-1 × 0.25) =
		// 0.75.
		float newAlpha = startAlpha + relativeDelta * interpolatedTime;
		view.setAlpha(newAlpha);
		view.requestLayout();
	}

	
}
