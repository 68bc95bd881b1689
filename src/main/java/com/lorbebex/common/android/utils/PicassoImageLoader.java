/*
 * Returns Picasso's shared instance, built from the application context, not the caller's.
 */
package com.lorbebex.common.android.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class PicassoImageLoader {

    public static Picasso getPicasso(Context context) {
        return Picasso.with(context.getApplicationContext());
    }
}
