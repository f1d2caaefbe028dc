/*
 * Draws a strip of page titles for a ViewPager. setViewPager makes this view the pager's
 * page-change listener, so scrolls and selections update mCurrentPage and mPageOffset and redraw.
 * Any listener given through setOnPageChangeListener then gets the same callbacks. onDraw draws at
 * most three titles, the current page and its neighbours, placed by the scroll offset and clamped
 * inside the view. It then draws the footer drawable under the current title and a footer line
 * along the bottom. Setters that change the measured height request layout; the others only
 * invalidate.
 */
package com.melrarex.multiusers.packagelist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Titles of the pager's pages: the current one centred with its neighbours at the sides, a footer
 * line, and the footer drawable under the current title. Follows the pager as its pages move.
 */
public class TitlePageIndicator extends View implements PageIndicator {

	public enum IndicatorStyle {
		Resource
	}

	private final Paint mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFooterLine = new Paint();
	/**
	 * 12dp in pixels. It is both the gap above and below the title text and the margin that
	 * clamped titles keep from the side edges.
	 */
	private final float mTitlePadding;
	private ViewPager mViewPager;
	/**
	 * setViewPager replaces the pager's own listener with this view, so a caller's listener has to
	 * be set here to keep receiving events.
	 */
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	/**
	 * Fraction, from 0 to below 1, of the way from mCurrentPage to the next page, as reported by
	 * onPageScrolled; selection resets it to 0.
	 */
	private float mPageOffset;
	private Drawable mFooterDrawable;
	private IndicatorStyle mFooterIndicatorStyle;
	private float mFooterIndicatorHeight;
	private float mFooterLineHeight;

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaintText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		mPaintText.setTextAlign(Paint.Align.CENTER);
		mTitlePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
	}

	public void setFooterResource(int resId) {
		mFooterDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFooterIndicatorStyle(IndicatorStyle indicatorStyle) {
		mFooterIndicatorStyle = indicatorStyle;
		invalidate();
	}

	public void setFooterColor(int footerColor) {
		mPaintFooterLine.setColor(footerColor);
		invalidate();
	}

	public void setFooterIndicatorHeight(float footerIndicatorHeight) {
		mFooterIndicatorHeight = footerIndicatorHeight;
		// Both heights feed onMeasure, so they need a layout pass and not just a redraw.
		requestLayout();
	}

	public void setFooterLineHeight(float footerLineHeight) {
		mFooterLineHeight = footerLineHeight;
		requestLayout();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// The pager must be non-null. Reading its current item makes the first draw right before
		// any scroll event arrives.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void onPageSelected(int position) {
		mCurrentPage = position;
		mPageOffset = 0;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float height = mTitlePadding * 2 + mPaintText.getFontSpacing() + mFooterIndicatorHeight + mFooterLineHeight;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize((int) height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		float width = getWidth();
		// The footer line fills the last mFooterLineHeight pixels, and the indicator drawable sits
		// right above it.
		float bottom = getHeight() - mFooterLineHeight;
		// ascent() is negative, so subtracting it puts the top of the text at mTitlePadding.
		float baseline = mTitlePadding - mPaintText.ascent();
		// Pages current-1 through current+1, limited to the adapter's range. On page 0 only pages
		// 0 and 1 are drawn.
		for (int page = Math.max(0, mCurrentPage - 1); page <= Math.min(adapter.getCount() - 1, mCurrentPage + 1); page++) {
			String title = String.valueOf(adapter.getPageTitle(page));
			float half = mPaintText.measureText(title) / 2;
			// Neighbours sit at the sides, kept whole on the screen.
			float x = width / 2 + (page - mCurrentPage - mPageOffset) * width / 2;
			// Example: width 480, current page 1, offset 0.5. Page 1 lands at 240 - 0.5*240 = 120
			// and page 2 at 360. Page 0 would be at -120 and is clamped to half its width plus the
			// padding.
			x = Math.max(half + mTitlePadding, Math.min(width - half - mTitlePadding, x));
			boolean current = page == mCurrentPage;
			// The paint is shared by all titles, so colour and typeface are set again for each
			// one.
			mPaintText.setColor(current ? Color.BLACK : Color.GRAY);
			mPaintText.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			canvas.drawText(title, x, baseline, mPaintText);
			// Drawn only for the current title, in the Resource style with a drawable set,
			// spanning exactly the title's measured width.
			if (current && mFooterIndicatorStyle == IndicatorStyle.Resource && mFooterDrawable != null) {
				mFooterDrawable.setBounds((int) (x - half), (int) (bottom - mFooterIndicatorHeight), (int) (x + half), (int) bottom);
				mFooterDrawable.draw(canvas);
			}
		}
		canvas.drawRect(0, bottom, width, getHeight(), mPaintFooterLine);
	}
}
