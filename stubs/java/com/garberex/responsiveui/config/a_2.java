// Stand-in for the vendor responsive-UI config holder (com.garberex.responsiveui.config.a_2):
// f(context) gives the holder, k() the screen status, UNFOLD from a smallest width of 600 dp.
package com.garberex.responsiveui.config;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class a_2 {
    private final MutableLiveData<UIConfig.Status> status = new MutableLiveData<>();

    private a_2(Context context) {
        int smallestWidth = context.getResources().getConfiguration().smallestScreenWidthDp;
        status.setValue(smallestWidth >= 600 ? UIConfig.Status.UNFOLD : UIConfig.Status.FOLD);
    }

    public static a_2 f(Context context) {
        return new a_2(context);
    }

    public LiveData<UIConfig.Status> k() {
        return status;
    }
}
