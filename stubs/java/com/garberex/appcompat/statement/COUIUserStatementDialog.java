// Stand-in for the vendor UI library's first-run user-statement dialog
// (com.garberex.appcompat.statement): app icon, title, app name and description, the welcome
// statement, the protocol text with its links, an optional "user experience plan" check box, an
// "agree and use" button and an "exit" button. The listener f_2 hears a() on exit, b(checked) when
// the check box changes and c() on agree.
package com.garberex.appcompat.statement;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.support.appcompat.R;

public class COUIUserStatementDialog extends Dialog {

    /** a(): exit button, b(checked): check box changed, c(): agree button. */
    public interface f_2 {
        void a();

        void b(boolean checked);

        void c();
    }

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView appNameView;
    private final TextView appDescView;
    private final TextView statementView;
    private final TextView protocolView;
    private final CheckBox checkBox;
    private final Button agreeButton;
    private final Button exitButton;
    private f_2 listener;

    public COUIUserStatementDialog(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        int pad = (int) (24 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        iconView = new ImageView(activity);
        titleView = new TextView(activity);
        titleView.setTextSize(20);
        titleView.setTextColor(0xFF000000);
        appNameView = new TextView(activity);
        appNameView.setTextColor(0xFF000000);
        appDescView = new TextView(activity);
        appDescView.setTextColor(0xFF555555);
        statementView = new TextView(activity);
        statementView.setTextColor(0xFF333333);
        protocolView = new TextView(activity);
        protocolView.setTextColor(0xFF333333);
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());
        checkBox = new CheckBox(activity);
        checkBox.setId(R.id.statement_checkbox);
        checkBox.setVisibility(android.view.View.GONE);
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (listener != null) {
                listener.b(checked);
            }
        });
        agreeButton = new Button(activity);
        agreeButton.setId(R.id.statement_agree);
        agreeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.c();
            }
        });
        exitButton = new Button(activity);
        exitButton.setId(R.id.statement_exit);
        exitButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.a();
            }
        });
        root.addView(iconView);
        root.addView(titleView);
        root.addView(appNameView);
        root.addView(appDescView);
        root.addView(statementView);
        root.addView(protocolView);
        root.addView(checkBox);
        root.addView(agreeButton);
        root.addView(exitButton);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(root);
        setContentView(scroll, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Whether the check box starts checked. */
    public void z0(boolean checked) {
        checkBox.setChecked(checked);
    }

    /** Whether the check box shows. */
    public void E0(boolean show) {
        checkBox.setVisibility(show ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    public void B0(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public void G0(int titleRes) {
        titleView.setText(titleRes);
    }

    public void x0(String appName) {
        appNameView.setText(appName);
    }

    public void w0(String appDescription) {
        appDescView.setText(appDescription);
    }

    public void F0(String statement) {
        statementView.setText(statement);
    }

    public void D0(CharSequence protocol) {
        protocolView.setText(protocol);
    }

    public void y0(String agreeText) {
        agreeButton.setText(agreeText);
    }

    public void A0(String exitText) {
        exitButton.setText(exitText);
    }

    public void C0(f_2 listener) {
        this.listener = listener;
    }

    /** Dismisses the dialog; the vendor animates it when asked, this host does not. */
    public void dismiss(boolean animate) {
        dismiss();
    }
}
