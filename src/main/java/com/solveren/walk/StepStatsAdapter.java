/*
 * Pager adapter that builds one StepCard per card type over a single shared StepStatistics.
 * setStatistics calls notifyDataSetChanged, which first refreshes the cards already built. The
 * registered observer then adds or removes the RECORD card, depending on whether record days
 * exist, and notifies again if the list length changed. getItemPosition makes the pager discard
 * cards built for an older statistics object.
 */
package com.solveren.walk;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.lorbebex.activitymonitor.ActivityDaySummary;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.IrregularStepFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StepStatsAdapter extends PagerAdapter {

  /**
   * Each adapter copies this list, so removing RECORD in one adapter leaves the shared default and
   * other adapters unchanged.
   */
  private static List<StepCountType> DEFAULT_CARD_LIST =
      new ArrayList<>(Arrays.asList(StepCountType.TODAY, StepCountType.WEEK, StepCountType.ALL_TIME, StepCountType.RECORD));

  private final Context context;
  private final List<StepCountType> cardList;
  private final IrregularStepFilter stepFilter;

  private final ViewPager viewPager;

  private StepStatistics statistics;

  private boolean allowHighFives = true;
  private boolean allowShareSteps = false;

  private View.OnClickListener highFiveListener;
  private View.OnClickListener shareStepsListener;
  private View.OnClickListener cardClickListener;

  /**
   * Built cards keyed by pager position, so notifyDataSetChanged can refresh them in place;
   * destroyItem removes entries again.
   */
  private SparseArray<StepCard> views = new SparseArray<>();


  public StepStatsAdapter(Context context, View.OnClickListener highFiveListener, View.OnClickListener shareStepsListener, ViewPager viewPager) {
    this.context = context;
    this.highFiveListener = highFiveListener;
    this.shareStepsListener = shareStepsListener;
    this.viewPager = viewPager;

    cardList = new ArrayList<>(DEFAULT_CARD_LIST);

    stepFilter = ActivityMonitorController.getInstance(context).getIrregularStepFilter();

    // Runs after every notifyDataSetChanged, which keeps the card list in step with the current
    // statistics.
    registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        super.onChanged();

        updateCardListForStatistics();
      }
    });
  }

  @Override
  public int getCount() {
    // No pages exist until statistics are set, so instantiateItem never sees null statistics.
    return statistics == null ? 0 : cardList.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object o) {
    return view == o;
  }

  @Override
  public Object instantiateItem(ViewGroup collection, int position) {
    StepCard card = new StepCard(context, cardList.get(position), statistics, stepFilter);
    if (allowHighFives) {
      card.setHighFiveListener(highFiveListener);
    }
    StepCountType stepCountType = getTypeForPosition(position);
    // Only the today and record cards get a share listener.
    boolean shareable = (stepCountType == StepCountType.TODAY || stepCountType == StepCountType.RECORD);
    if (allowShareSteps && shareable){
      card.setShareStepsListener(shareStepsListener);
    }
    // The history icon click is wired only for live statistics.
    if (statistics.isLive()) {
      card.findViewById(R.id.step_card_history_icon).setOnClickListener(cardClickListener);
    }
    if (position != viewPager.getCurrentItem()) {
      // Non-current pages start dimmed so they look faded before any scroll updates their alpha.
      card.setAlpha(0.2f);
    }
    card.update();
    collection.addView(card, 0);
    views.put(position, card);
    return card;
  }

  @Override
  public void destroyItem(ViewGroup collection, int position, Object o) {
    collection.removeView((View) o);
    views.remove(position);
  }

  @Override
  public void notifyDataSetChanged() {
    for (int i = 0; i < views.size(); i++) {
      views.valueAt(i).update();
    }

    super.notifyDataSetChanged();
  }

  @Override
  public int getItemPosition(Object o) {
    // Cards built for an earlier statistics object are dropped, so the pager builds them anew.
    return ((StepCard) o).getStatistics() == statistics ? POSITION_UNCHANGED : POSITION_NONE;
  }

  @Override
  public float getPageWidth(int position) {
    // Each page takes three quarters of the pager width, leaving room for the neighbour to show.
    return 0.75f;
  }

  public void setStatistics(StepStatistics statistics) {
    this.statistics = statistics;

    notifyDataSetChanged();
  }

  public StepCountType getTypeForPosition(int position) {
    return position >= cardList.size() ? null : cardList.get(position);
  }

  public void setAllowHighFives(boolean allow) {
    allowHighFives = allow;
  }

  public void setAllowShareSteps(boolean allow){
    allowShareSteps = allow;
  }

  public void setCardClickListener(View.OnClickListener listener) {
    cardClickListener = listener;
  }

  private void updateCardListForStatistics() {
    if (statistics != null) {

      int originalCardListSize = cardList.size();

      List<ActivityDaySummary> records = statistics.getRecordDays();


      boolean hasRecords = records != null && records.size() > 0;

      // Relies on RECORD being the fourth and last entry. Example: with no records and 4 cards,
      // index 3 is removed, leaving 3 cards; once records appear, the size of 3 triggers RECORD
      // being appended again.
      if (!hasRecords && cardList.size() == 4){
        cardList.remove(3);
      }

      if (hasRecords && cardList.size() == 3){
        cardList.add(StepCountType.RECORD);
      }

      // The nested notify reruns this method, but the size is then unchanged, so it does not
      // recurse further.
      if (cardList.size() != originalCardListSize) {
        notifyDataSetChanged();
      }
    }
  }
}
