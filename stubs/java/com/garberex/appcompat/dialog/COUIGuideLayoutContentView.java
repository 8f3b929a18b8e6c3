// Stand-in for the vendor UI library's guide content view (com.garberex.appcompat.dialog): a pager
// of guide pages over an "exit" and a "continue" button. Exit calls Listener.a(); continue turns to
// the next page (Listener.b()) and, on the last page, calls Listener.c().
package com.garberex.appcompat.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.support.dialog.R;

public class COUIGuideLayoutContentView extends LinearLayout {

    /** Height of the page image. */
    public enum ImageHeightStyle {
        DEFAULT(328);

        private final int heightDp;

        ImageHeightStyle(int heightDp) {
            this.heightDp = heightDp;
        }

        public int getHeightDp() {
            return heightDp;
        }
    }

    /** a(): exit, b(): turned to the next page, c(): finished on the last page. */
    public interface Listener {
        void a();

        void b();

        void c();
    }

    private final ViewPager2 pager;
    private Listener listener;

    public COUIGuideLayoutContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pagerHeight(ImageHeightStyle.DEFAULT)));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        Button exit = new Button(context);
        exit.setId(R.id.guide_btn_exit);
        exit.setText(android.R.string.cancel);
        exit.setOnClickListener(v -> {
            if (listener != null) {
                listener.a();
            }
        });
        Button next = new Button(context);
        next.setId(R.id.guide_btn_continue);
        next.setText(android.R.string.ok);
        next.setOnClickListener(v -> onContinue());
        buttons.addView(exit, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(next, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        addView(buttons, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void onContinue() {
        RecyclerView.Adapter<?> adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (pager.getCurrentItem() < count - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            if (listener != null) {
                listener.b();
            }
        } else if (listener != null) {
            listener.c();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setViewPagerAdapter(RecyclerView.Adapter<?> adapter) {
        pager.setAdapter(adapter);
    }

    public void setImageHeightStyle(ImageHeightStyle style) {
        pager.getLayoutParams().height = pagerHeight(style);
        pager.requestLayout();
    }

    /** A pager needs a fixed height: the page image plus its two lines of text. */
    private int pagerHeight(ImageHeightStyle style) {
        return (int) ((style.getHeightDp() + 120) * getResources().getDisplayMetrics().density);
    }
}
