// Stand-in for the vendor UI library's snack bar (com.garberex.appcompat.snackbar): a bar with a
// message and an optional action button, added to the parent the caller hands in. u(...) makes it,
// z(...) sets the action, A() shows it and dismisses it after its duration, and the status listener
// f_2 hears b(bar) when it is shown and a(bar) when it is dismissed.
package com.garberex.appcompat.snackbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class COUISnackBar extends LinearLayout {

    /** Status listener: a(bar) on dismiss, b(bar) on show. */
    public interface f_2 {
        void a(COUISnackBar snackBar);

        void b(COUISnackBar snackBar);
    }

    private final TextView messageView;
    private final Button actionView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int duration;
    private f_2 statusListener;

    public COUISnackBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFF303030);
        messageView = new TextView(context);
        messageView.setTextColor(0xFFFFFFFF);
        addView(messageView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        actionView = new Button(context);
        actionView.setVisibility(GONE);
        addView(actionView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    /** Makes a bar holding the message and adds it to the parent. */
    public static COUISnackBar u(Context context, View parent, String message, int duration) {
        COUISnackBar bar = new COUISnackBar(context);
        bar.messageView.setText(message);
        bar.duration = duration;
        ((ViewGroup) parent).addView(bar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return bar;
    }

    /** The readable name of u(...): the bar is added to the given view (a ViewGroup). */
    public static COUISnackBar make(View view, String message, int duration) {
        return u(view.getContext(), view, message, duration);
    }

    /** Sets the action button; a null or empty text hides it. A click runs the listener and dismisses the bar. */
    public void z(String text, View.OnClickListener listener) {
        if (text == null || text.isEmpty()) {
            actionView.setVisibility(GONE);
            return;
        }
        actionView.setText(text);
        actionView.setVisibility(VISIBLE);
        actionView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
    }

    public void setOnStatusChangeListener(f_2 listener) {
        statusListener = listener;
    }

    /** Shows the bar and dismisses it after its duration. */
    public void A() {
        setVisibility(VISIBLE);
        if (statusListener != null) {
            statusListener.b(this);
        }
        handler.removeCallbacksAndMessages(null);
        if (duration > 0) {
            handler.postDelayed(this::dismiss, duration);
        }
    }

    private void dismiss() {
        handler.removeCallbacksAndMessages(null);
        if (getVisibility() != VISIBLE) {
            return;
        }
        setVisibility(GONE);
        if (statusListener != null) {
            statusListener.a(this);
        }
    }
}
