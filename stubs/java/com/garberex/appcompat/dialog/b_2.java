// Stand-in for the vendor UI library's alert-dialog builder (com.garberex.appcompat.dialog.b_2):
// the AndroidX AlertDialog builder. U(text, listener, emphasised) sets the positive button (the
// vendor draws an emphasised one in its accent colour); H(b) is the vendor's wide-message layout
// switch, which the plain dialog has no counterpart for.
package com.garberex.appcompat.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class b_2 extends AlertDialog.Builder {
    public b_2(Context context) {
        super(context);
    }

    public b_2 U(int textId, DialogInterface.OnClickListener listener, boolean emphasised) {
        setPositiveButton(textId, listener);
        return this;
    }

    public b_2 H(boolean wideMessage) {
        return this;
    }
}
