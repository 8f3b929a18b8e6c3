// Stand-in for the vendor UI library's layered background (drawable.CompositeDrawable): the layers
// drawn in order, as a LayerDrawable.
package drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class CompositeDrawable extends LayerDrawable {
    public CompositeDrawable(Drawable[] layers) {
        super(layers);
    }
}
