// Stand-in for the vendor UI library's guide alert-dialog builder (com.garberex.appcompat.dialog):
// the AndroidX AlertDialog builder with the vendor's guide style; onDialogShown() is the vendor's
// hook for adjusting the shown window, which this host does not need.
package com.garberex.appcompat.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class GuideAlertDialogBuilder extends AlertDialog.Builder {
    public GuideAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void onDialogShown() {
    }
}
