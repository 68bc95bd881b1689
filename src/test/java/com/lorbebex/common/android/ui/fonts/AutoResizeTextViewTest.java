package com.lorbebex.common.android.ui.fonts;

import static org.junit.Assert.assertTrue;

import com.solveren.walk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Auto-resize views shrink their text to fit, each by the limits of its own attributes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoResizeTextViewTest {

	@Test
	public void eachViewShrinksByItsOwnLimits() {
		AutoResizeTextView oneLine = view("10px", "1");
		view("30px", "0");
		oneLine.setText("one two three four five six seven");
		oneLine.resizeText(200, 1000);
		assertTrue(oneLine.getPaint().getTextSize() < 30);
	}

	private static AutoResizeTextView view(String minFontSize, String maxLines) {
		return new AutoResizeTextView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.textSize, "40px").addAttribute(R.attr.minFontSize, minFontSize)
				.addAttribute(R.attr.maxLines, maxLines).build());
	}
}
