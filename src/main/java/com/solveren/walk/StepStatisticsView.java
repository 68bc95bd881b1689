/*
 * A ViewPager that fades each page by its distance from the centre and separates pages by the
 * side_spacing dimension. Turning off child clipping lets neighbouring pages stay visible beside
 * the current one.
 */
package com.solveren.walk;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class StepStatisticsView extends ViewPager {

  public StepStatisticsView(Context context) {
    super(context);
    init(context);
  }

  public StepStatisticsView(Context context, AttributeSet set) {
    super(context, set);
    init(context);
  }

  private void init(Context context) {
    setClipChildren(false);
    setPageTransformer(false, OPACITY_TRANSFORMER);
    setPageMargin(context.getResources().getDimensionPixelSize(R.dimen.side_spacing));
  }

  private static final PageTransformer OPACITY_TRANSFORMER = new PageTransformer() {
    @Override
    public void transformPage(View page, float position) {
      // Position 0 (centred) gives full opacity, ±0.5 gives half, and ±1 makes the page invisible.
      float alpha = 1 - Math.abs(position);
      page.setAlpha(alpha);
    }
  };

}
