package com.solveren.walk.facebook;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.facebook.widget.LoginButton;
import com.lorbebex.common.android.ui.fonts.FontUtils;

public class CustomFontFacebookButton extends LoginButton {

    public CustomFontFacebookButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface customTypeface = FontUtils.getCustomTypefaceFromAttributes(context, attrs);
        if (customTypeface != null) {
            if (getTypeface() == null) {
                // If a base style is not applied, then just set the custom typeface
                setTypeface(customTypeface);
            } else {
                // Otherwise, preserve the style
                setTypeface(customTypeface, getTypeface().getStyle());
            }
        }
    }

}
