/*
 * A LinearLayout that inflates its own indicator layout and mirrors a ViewPager's page: on each
 * selection every indicator image becomes the active or inactive drawable, and clicking an
 * indicator moves the pager to that page. Page-change callbacks go to this view first and are then
 * passed to an optional outside listener. Selection updates need setViewPager first and an
 * indicator list with one entry per page.
 */
package au.com.elrovik.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import nz.co.obretor.ondemand.tv.R;

/**
 * A simple {@link View} that displays indicators for each page of the {@link ViewPager}.
 */
public class SimpleViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

  /**
   * Kept because initView needs it to get the LayoutInflater.
   */
  public final Context context;
  public LinearLayout indicatorContainer;
  public ViewPager viewPager;
  public OnPageChangeListener pageChangeListener;

  /**
   * The indicator {@link View}s.
   */
  public List<ImageView> indicatorViews;

  public SimpleViewPagerIndicator(Context context) {
    super(context);
    this.context = context;
    initView();
  }

  public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initView();
  }

  public SimpleViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    initView();
  }

  private void setCurrentItem(int position) {
    if (viewPager != null && viewPager.getAdapter() != null) {
      int pageCount = viewPager.getAdapter().getCount();
      for (int i = 0; i < pageCount; i++) {
        // indicatorViews must hold at least pageCount entries; null entries are skipped.
        final ImageView indicatorView = indicatorViews.get(i);
        if (indicatorView != null) {
          // Example: with 4 pages and position 2, index 2 gets the active drawable and 0, 1 and 3
          // get the inactive one.
          if (i == position)
            indicatorView.setImageResource(R.drawable.ellipse_active);
          else
            indicatorView.setImageResource(R.drawable.ellipse_inactive);
        }
      }
    }
  }

  /**
   * The indicator {@link View} click listener.
   */
  public final View.OnClickListener itemClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      // Each clicked view must carry its page index as an Integer tag; a null tag fails on
      // unboxing.
      final int position = (int) v.getTag();
      viewPager.setCurrentItem(position);
    }
  };

  public final void initView() {
    final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Without an inflater, indicatorContainer and indicatorViews stay null.
    if (layoutInflater != null) {
      // Inflates with this view as the parent, so findViewById below can find the container.
      layoutInflater.inflate(R.layout.view_pager_indicator, SimpleViewPagerIndicator.this);
      indicatorContainer = findViewById(R.id.pager_indicator_container);
      indicatorViews = new ArrayList<>();
    }
  }

  public OnPageChangeListener getOnPageChangeListener() {
    return pageChangeListener;
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    if (pageChangeListener != null) {
      pageChangeListener.onPageScrollStateChanged(state);
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    if (pageChangeListener != null) {
      pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }
  }

  @Override
  public void onPageSelected(int position) {
    // Indicators change before the outside listener is called, so it sees the new state.
    setCurrentItem(position);

    if (pageChangeListener != null) {
      pageChangeListener.onPageSelected(position);
    }
  }

  public void setOnPageChangeListener(OnPageChangeListener listener) {
    this.pageChangeListener = listener;
  }

  public void setViewPager(ViewPager viewPager) {
    this.viewPager = viewPager;
    // Replaces the pager's single listener; outside code should use setOnPageChangeListener to
    // keep getting callbacks.
    this.viewPager.setOnPageChangeListener(this);
  }
}
