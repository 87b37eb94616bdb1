/*
 * Builds one tab view per page of a ViewPager's adapter, so tab index equals page position. A tap
 * calls setCurrentItem; the page listener then calls selectTab, which marks the selected child,
 * scrolls to it and invalidates the strip so TabStrip.onDraw paints the bar. setCustomTabView and
 * setDistributeEvenly must be called before setViewPager, which reads their fields.
 */
package com.velviza.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs over a ViewPager: a tab a page title, a tap selects its page, and the selected
 * tab is marked by a bar under it.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final TabStrip tabStrip;
	private int tabViewLayoutId;
	private int tabViewTextViewId;
	private boolean distributeEvenly;
	private ViewPager viewPager;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Lets the strip stretch to the full width when its tabs are narrower, which even
		// distribution needs.
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setCustomTabView(int layoutResId, int textViewId) {
		tabViewLayoutId = layoutResId;
		tabViewTextViewId = textViewId;
	}

	public void setSelectedIndicatorColors(int... colors) {
		// Only the first color is used.
		tabStrip.indicatorPaint.setColor(colors[0]);
		tabStrip.invalidate();
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		tabStrip.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int position = 0; position < adapter.getCount(); position++) {
			View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
			((TextView) tabView.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(position));
			if (distributeEvenly) {
				// Width 0 with weight 1 gives each tab an equal share of the strip.
				tabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			} else {
				tabStrip.addView(tabView);
			}
			// A final copy of the loop index for the listener to capture.
			final int page = position;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(page);
				}
			});
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Marks the page already showing, since no page-change event fires for it.
		selectTab(pager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int index = 0; index < tabStrip.getChildCount(); index++) {
			tabStrip.getChildAt(index).setSelected(index == position);
		}
		// Null when position is past the last tab, in which case there is nothing to scroll to.
		View selected = tabStrip.getChildAt(position);
		if (selected != null) {
			// Scrolls until the tab's left edge meets the viewport's left edge.
			smoothScrollTo(selected.getLeft(), 0);
		}
		// The bar is drawn by the strip, not by the tabs, so setSelected alone would not move it.
		tabStrip.invalidate();
	}

	/**
	 * The row of tabs; it draws the bar under the selected one.
	 */
	private static class TabStrip extends LinearLayout {

		private final Paint indicatorPaint = new Paint();
		private final int indicatorHeight;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default.
			setWillNotDraw(false);
			// 3 dp in pixels: at density 2.0 the bar is 6 px tall.
			indicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			for (int index = 0; index < getChildCount(); index++) {
				View tab = getChildAt(index);
				if (tab.isSelected()) {
					// The bar spans the selected tab's width along the strip's bottom edge.
					canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(),
							indicatorPaint);
				}
			}
		}
	}
}
