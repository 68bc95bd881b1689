/*
 * Shows and hides the soft keyboard through the InputMethodManager system service, hiding by a
 * window token and showing for a given view.
 */
package com.solveren.android.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Various utilities to hide/show the soft keyboard.
 */
public class SoftKeyboardHelper {

  public static void hide(Context c, View v) {
    hide(c, v, InputMethodManager.HIDE_NOT_ALWAYS);
  }

  public static void hide(Activity activity) {
    InputMethodManager imm =
        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // The decor view's token covers the activity's whole window, so no focused view is needed.
    imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),
        InputMethodManager.HIDE_NOT_ALWAYS);
  }

  public static void hide(Context c, View v, int flags) {
    InputMethodManager mgr = getInputManager(c);
    mgr.hideSoftInputFromWindow(v.getWindowToken(), flags);
  }

  public static void showKeyboard(final Context c, final View view) {
    // Posting runs the request later on the UI thread, after tasks already queued for the view.
    view.post(new Runnable() {
      @Override
      public void run() {
        InputMethodManager mgr = getInputManager(c);
        mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
      }
    });
  }

  private static InputMethodManager getInputManager(Context c) {
    return (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
  }
}
