/*
 * Builds an image getter for Android's HTML text rendering that treats each image source string as
 * a drawable resource name and returns that drawable sized to its intrinsic dimensions.
 */
package com.solveren.walk.utils.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;

public class ImageUtils {
	
	public static Html.ImageGetter getImageGetter(final Context context) {
		 return new Html.ImageGetter() {
		     @Override
		     public Drawable getDrawable(String source) {
		         Resources res = context.getResources();
		         // The source name is resolved as a drawable in the fixed package given here, not
		         // the caller's package.
		         int id = res.getIdentifier(source, "drawable", "com.solveren.walk");
		         Drawable d = res.getDrawable(id);
		         // Bounds must be set because HTML image spans draw the drawable within its
		         // bounds.
		         d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		         return d;
		     }
		 };
	}

}
