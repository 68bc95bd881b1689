/*
 * Builds spannable strings for titles, preferences, summaries and tabs, each styled over its full
 * length with the medium custom typeface, a color resource and a size resource. Each public method
 * only chooses the color and size resources, then delegates to one of two getStyledString
 * overloads. The int overload loads the string resource and passes it to the String overload,
 * which applies all three spans.
 */
package com.solveren.walk.utils.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.solveren.walk.R;
import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.common.android.ui.fonts.TypefaceSpan;

public class TextUtils {
	
	public static SpannableString getTitle(Context context, int title) {
		return getStyledString(context, title, R.color.white, R.dimen.text_size_big);
	}
	
	public static SpannableString getPreference(Context context, int preferenceText) {
		String text = context.getResources().getString(preferenceText);
		return getPreference(context, text);
	}
	
	public static SpannableString getPreference(Context context, String preference) {
		return getStyledString(context, preference, R.color.leather, R.dimen.text_size_normal);
	}
	
	public static SpannableString getPreferenceSummary(Context context, int preferenceSummary) {
		return getStyledString(context, preferenceSummary, R.color.suede, R.dimen.text_size_xsmall);
	}
	
	public static SpannableString getTab(Context context, int tab) {
		return getStyledString(context, tab, R.color.white, R.dimen.text_size_xsmall);
	}
	
	private static SpannableString getStyledString(Context context, int stringRes, int colorRes, int sizeRes) {
		String text = context.getResources().getString(stringRes);
		return getStyledString(context, text, colorRes, sizeRes);
	}
	
	private static SpannableString getStyledString(Context context, String text, int colorRes, int sizeRes) {
		SpannableString output = new SpannableString(text);
		// SPAN_EXCLUSIVE_EXCLUSIVE leaves any text inserted at either end of the string unstyled.
		output.setSpan(TypefaceSpan.getTypefaceSpan(context, CustomFont.MEDIUM), 0, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		output.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), 0, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// getDimension returns pixels as a float and the cast truncates, so a 15.75 px dimension
		// becomes 15; AbsoluteSizeSpan with one int argument treats that value as pixels.
		int textSize =  (int)context.getResources().getDimension(sizeRes);
		output.setSpan(new AbsoluteSizeSpan(textSize), 0, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return output;
	}

}
