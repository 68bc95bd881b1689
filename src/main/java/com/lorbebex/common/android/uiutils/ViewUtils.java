package com.lorbebex.common.android.uiutils;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A set of utilities to perform standard operations on android views
 */
public class ViewUtils {

  /**
   * Sets the visibility of a view and returns true if something has changed. This function exists
   * to avoid a call to View.requestLayout if it is not necessary either because a view is made
   * invisible or if the visibility is set again to the same value.
   *
   * @param v The view to set visibility
   *
   * @param visible If true, View.VISIBLE is used, otherwise View.GONE
   * @return true if a change was made, false otherwise.
   */
  public static boolean setVisibilityIfChanged(View v, boolean visible) {
    if (visible && v.getVisibility() != View.VISIBLE) {
      v.setVisibility(View.VISIBLE);
    } else if (!visible && v.getVisibility() != View.GONE) {
      v.setVisibility(View.GONE);
    } else {
      return false;
    }
    return true;
  }

  /**
   * Set an entire layout to Gone.
   *  
   * @param viewGroup a ViewGroup (LinearLayout for instance)
   */
  public static void hideAllChildViews(ViewGroup viewGroup) {
    for (int i = 0; i < viewGroup.getChildCount(); i++) {
      View nextChild = viewGroup.getChildAt(i);
      setVisibilityIfChanged(nextChild, false);
    }
  }
  
  /**
   * Sets the background as the last step of view setup. This method is important for custom views
   * that require default background resource but should still work if the user overrides the default
   * through the XML parameter.
   * 
   * This method should be avoided as a last resort. It is better to use background attributes on styles
   * or the theme itself.
   * 
   * This method should be called immediately after setting view attributes.
   */
  public static void setDefaultBackground(View view, AttributeSet attrs, int backgroundDrawableId) {
    if (!hasAndroidXmlParameter(attrs, "background")) {
      view.setBackgroundResource(backgroundDrawableId);
    }
  }

  /**
   * Checks to see if the XML file defining this view sets the value of a particular paramater.
   * For instance <ImageView android:src="xxx"/> defines the "src" parameter. This can be used in
   * conjunction with default values to ensure the default behavior does not overwrite the user
   * specified value.
   */
  private static boolean hasAndroidXmlParameter(AttributeSet attrs, String parameterName) {
    return (attrs != null &&
        -1 != attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
            parameterName,
            -1));
  }
  
  /**
   * Sets the text, setting the view to gone if the text is null or empty
   * @param view the text view
   * @param text the text to show
   */
  public static void setTextOrHide(TextView view, String text) {
    if (!TextUtils.isEmpty(text)) {
      view.setVisibility(View.VISIBLE);
      view.setText(text);
    } else {
      view.setVisibility(View.GONE);
    }
  }

  /**
   * @param textView the TextView to change text of
   * @param newText the new text, which will only be changed if it's different than the old text
   * @return true if a change was made, false otherwise.
   */
  public static boolean setTextIfChanged(TextView textView, String newText) {
    if (!textView.getText().equals(newText)) {
      textView.setText(newText);
      return true;
    }
    return false;
  }

  /**
   * Applies a text size to a range of the given HTML text using a TextAppearanceSpan.
   * 
   * @param superscriptText HTML String with superscript insides <sup>insides</sup>
   * @param start The starting index for the new span
   * @param end The end for the new span
   * @param textSize The text size of the span
   * 
   * @return SpannableString with the new span
   */
  public static SpannableString makeSuperscript(String superscriptText, int start, int end, int textSize) {
    final Spanned html = Html.fromHtml(superscriptText);
    
    SpannableString spannable = new SpannableString(html);
    TextAppearanceSpan sizeSpan = new TextAppearanceSpan(null, 0, textSize, null, null);
    spannable.setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    
    return spannable;
  }  

  /**
   * Returns an approximate margin width in pixels for a short string, based on its length.
   * 
   * @param stringToMeasure the string to measure
   * 
   * @return the margin width in pixels
   */
  public static float getPixelWidth(String stringToMeasure) {
    float marginPixelsWidth;
    if(stringToMeasure.length() == 1 )
      marginPixelsWidth = 11f;
    else if(stringToMeasure.length() == 2 )
      marginPixelsWidth = 15f;
    else
      marginPixelsWidth = 20f;
    
    return marginPixelsWidth; 
  }  

  /**
   * Removes the view that's been passed in from it's parent if it indeed has one.
   *
   * @param view view one wants to remove from it's parents
   */
  public static void disconnectViewFromParent(View view) {
    ViewGroup parent = (ViewGroup) view.getParent();
    if (parent != null) {
      parent.removeView(view);
    }
  }

  /**
   * Programmatically changes the text of an idenfiable TextView in a given activity
   * 
   * @param textViewResId text view resource ID
   * @param textId text resource ID
   */
  public static void setText(Activity activity, int textViewResId, int textId) {
     ((TextView)activity.findViewById(textViewResId)).setText(textId);
  }
  
  /** 
   * @return a Spannable String with underlined text. 
   * 
   * @param text string to be underlined
   */
  public static SpannableString underlineText(String text) {
    SpannableString ss = new SpannableString(text);
    UnderlineSpan us = new UnderlineSpan();
    ss.setSpan(us, 0, ss.length(), 0);
    return ss;
  }

  public static View inflateLayoutAtFixedSize(Context c,int resId, int width, int height) {
     //Inflates the layout and lays it out at exactly the given size
    View listViewItem = View.inflate(c, resId, null);
    listViewItem.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    listViewItem.measure(
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    listViewItem.layout(0, 0, width, height);
    
    return listViewItem;
  }
  
  /** 
   * Interface so that when inflating a layout it lets the caller do stuff with
   * the layout once it is "baked" 
   */
  public interface OnLayoutDoneListener{
    /**
     * Callback to know when the layout has been inflated
     * @param layout inflated layout
     */
    public void onLayoutDone(View layout);
  }
}
