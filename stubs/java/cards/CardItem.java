// Stand-in for the vendor card library's instruction card entry (cards): a title, a description,
// the animation resources shown in it and the size they are shown at.
package cards;

import java.util.ArrayList;
import java.util.List;

public class CardItem {
    private final String title;
    private final String desc;
    private final List<Integer> imageResId = new ArrayList<>();
    private int imageWidth;
    private int imageHeight;

    public CardItem(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public List<Integer> getImageResId() {
        return imageResId;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWith(int width) {
        this.imageWidth = width;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int height) {
        this.imageHeight = height;
    }
}
