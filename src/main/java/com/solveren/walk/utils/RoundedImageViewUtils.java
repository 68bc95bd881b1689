package com.solveren.walk.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.solveren.walk.R;
import com.squareup.picasso.MemoryPolicy;

public class RoundedImageViewUtils {

	/**
	 * Shows a local file or a web picture, scaled to the view off the main thread; a picture that
	 * fails to load leaves the default photo. The memory cache is skipped, because a new photo
	 * reuses its file name.
	 */
	public static void safelySetImageFromUri(Context context, ImageView imageView, Uri uri) {
		PicassoImageLoader.getPicasso(context).load(uri).memoryPolicy(MemoryPolicy.NO_CACHE)
				.placeholder(R.drawable.default_profile_photo).fit().centerCrop().into(imageView);
	}
}
