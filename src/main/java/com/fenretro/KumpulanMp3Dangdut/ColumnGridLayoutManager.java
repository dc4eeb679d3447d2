/*
 * A grid layout manager that, on tablets, picks a column count so each column is about as wide as
 * the screen width divided by the requested count. The count is recomputed on attach; if the
 * RecyclerView has no width yet, a one-shot global layout listener retries after layout. On other
 * devices the given count is kept.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

	/**
	 * Mirrors the last count passed to setSpanCount, so each recompute starts from the previous
	 * result.
	 */
	protected int spanCount;
	/**
	 * Weak, so the manager does not keep a detached RecyclerView alive.
	 */
	protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);

	protected final class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		private RecyclerView recyclerView;

		public ColumnLayoutListener(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		@Override
		public final void onGlobalLayout() {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				// Removed first so the listener runs only once.
				recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
			// The view now has a width, so this call computes a count instead of deferring again.
			layoutManager.setSpanCount(computeSpanCount(spanCount));
		}
	}

	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
		recyclerViewRef = new WeakReference<RecyclerView>(view);
		setSpanCount(computeSpanCount(spanCount));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);
		recyclerViewRef = new WeakReference<RecyclerView>(null);
	}

	@Override
	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		this.spanCount = spanCount;
	}

	// picks the column count whose column width is closest to the target width,
	// trying the counts 1 to 9
	protected final int computeSpanCount(int spanCount) {
		RecyclerView recyclerView = recyclerViewRef.get();
		if (recyclerView == null) {
			return spanCount;
		}

		// Width 0 means the view has not been laid out yet, so the count is kept until the
		// listener fires.
		if (0 == recyclerView.getWidth()) {
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ColumnLayoutListener(recyclerView));
			return spanCount;
		}

		Context context = recyclerView.getContext();

		if (ScreenUtil.isTablet(context)) {
			int screenWidth = ScreenUtil.getScreenWidth(context);
			// Example: screen 1200 and count 3 give a target of 400; a 900-wide list gives
			// differences of 500, 50, then 100, so 2 columns.
			int targetWidth = screenWidth / spanCount;
			int optimalSpanCount = spanCount;
			int minimumDifference = Integer.MAX_VALUE;
			int currentDifference, previousDifference = Integer.MAX_VALUE;

			for (int i = 0; i < 9; i++) {
				int newSpanCount = i + 1;
				int newCardWidth = recyclerView.getWidth() / newSpanCount;
				currentDifference = Math.abs(newCardWidth - targetWidth);

				// Strictly less, so on a tie the smaller count wins. A list narrower than the screen
				// gets fewer columns than the given count.
				if (currentDifference < minimumDifference) {
					minimumDifference = currentDifference;
					optimalSpanCount = newSpanCount;
				} else if (currentDifference > previousDifference) {
					// Column width only shrinks as the count grows, so once the difference rises
					// it cannot fall again.
					break;
				}
				previousDifference = currentDifference;
			}

			return optimalSpanCount;
		} else {
			return spanCount;
		}
	}
}
