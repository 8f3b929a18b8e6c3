// Stand-in for the vendor UI library's RecyclerView (kept in the androidx package as the vendor does):
// the AndroidX RecyclerView; the fling ratio scales fling velocities.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class COUIRecyclerView extends RecyclerView {
    private float flingRatio = 1f;

    public COUIRecyclerView(Context context) {
        super(context);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFlingRatio(float ratio) {
        flingRatio = ratio;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * flingRatio), (int) (velocityY * flingRatio));
    }
}
