// Stand-in for the vendor UI library's pager (com.garberex.appcompat.viewpager), a ViewPager2-like
// view whose first child is the RecyclerView that holds the pages: one full-size page at a time,
// snapping, page callbacks, page transformer. Members keep the names the app calls
// (o = registerOnPageChangeCallback, r = setCurrentItem, v = snap back onto the current page).
package com.garberex.appcompat.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

public class COUIViewPager2 extends ViewGroup {
    private final RecyclerView recyclerView;
    private final PagerLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<ViewPager2.OnPageChangeCallback> callbacks = new ArrayList<>();
    private ViewPager2.PageTransformer pageTransformer;
    private int currentItem;
    private boolean userInputEnabled = true;

    public COUIViewPager2(Context context) {
        this(context, null);
    }

    public COUIViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new PagerLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setId(View.generateViewId());
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                for (ViewPager2.OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
                    callback.onPageScrollStateChanged(newState);
                }
                // A swipe reports onPageSelected only after scrolling goes idle on the snapped
                // page, whereas ViewPager2 reports it as soon as the settle toward a new page
                // starts.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = snapHelper.findSnapView(layoutManager);
                    if (snapView != null) {
                        selectPage(layoutManager.getPosition(snapView));
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                dispatchScrolled();
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
        // The current item is never adjusted when the adapter's data later changes; ViewPager2
        // observes the adapter and re-derives its current item after such changes.
        currentItem = 0;
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return recyclerView.getAdapter();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public boolean isUserInputEnabled() {
        return userInputEnabled;
    }

    public void setUserInputEnabled(boolean enabled) {
        userInputEnabled = enabled;
    }

    public void setOrientation(int orientation) {
        layoutManager.setOrientation(orientation);
    }

    public void setOffscreenPageLimit(int limit) {
        // A negative limit becomes 0, and the limit only sizes the cache of detached pages;
        // ViewPager2 rejects limits below 1 other than OFFSCREEN_PAGE_LIMIT_DEFAULT and keeps that
        // many pages laid out.
        recyclerView.setItemViewCacheSize(Math.max(limit, 0));
    }

    public void setOverScrollEnable(boolean enable) {
        recyclerView.setOverScrollMode(enable ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
    }

    public void setPageTransformer(ViewPager2.PageTransformer transformer) {
        pageTransformer = transformer;
        applyTransformer();
    }

    /** Registers a page change callback. */
    public void o(ViewPager2.OnPageChangeCallback callback) {
        callbacks.add(callback);
    }

    /** Moves to the given page, scrolling smoothly when smooth is true. */
    public void r(int item, boolean smooth) {
        RecyclerView.Adapter<?> adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int target = Math.max(0, Math.min(item, adapter.getItemCount() - 1));
        if (smooth) {
            // The smooth scroll starts from wherever the pager is, however far the target;
            // ViewPager2 first jumps to three pages short of a target more than three away.
            recyclerView.smoothScrollToPosition(target);
        } else {
            recyclerView.scrollToPosition(target);
        }
        selectPage(target);
    }

    /** Snaps back onto the current page, e.g. after the pager changed size. */
    public void v() {
        recyclerView.scrollToPosition(currentItem);
        applyTransformer();
    }

    private void selectPage(int position) {
        if (position == currentItem) {
            return;
        }
        currentItem = position;
        for (ViewPager2.OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
            callback.onPageSelected(position);
        }
    }

    private void dispatchScrolled() {
        int first = layoutManager.findFirstVisibleItemPosition();
        View firstView = first == RecyclerView.NO_POSITION ? null : layoutManager.findViewByPosition(first);
        if (firstView != null && firstView.getWidth() > 0) {
            int offsetPx = recyclerView.getPaddingLeft() - firstView.getLeft();
            float offset = offsetPx / (float) firstView.getWidth();
            for (ViewPager2.OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
                callback.onPageScrolled(first, offset, offsetPx);
            }
        }
        applyTransformer();
    }

    private void applyTransformer() {
        if (pageTransformer == null) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View page = recyclerView.getChildAt(i);
            if (page.getWidth() > 0) {
                float position = (page.getLeft() - recyclerView.getPaddingLeft()) / (float) page.getWidth();
                pageTransformer.transformPage(page, position);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(recyclerView, widthMeasureSpec, heightMeasureSpec);
        int width = Math.max(recyclerView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        int height = Math.max(recyclerView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        recyclerView.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
        if (changed) {
            recyclerView.scrollToPosition(currentItem);
        }
    }

    /** Horizontal pages that only scroll by touch while user input is enabled. */
    private class PagerLayoutManager extends LinearLayoutManager {
        PagerLayoutManager(Context context) {
            super(context, RecyclerView.HORIZONTAL, false);
        }

        @Override
        public boolean canScrollHorizontally() {
            return userInputEnabled && super.canScrollHorizontally();
        }

        @Override
        public boolean canScrollVertically() {
            return userInputEnabled && super.canScrollVertically();
        }
    }
}
