// Stand-in for the vendor UI library's popup list item (com.garberex.appcompat.poplist): an icon, a
// title, a checked flag and a type (3 = group title). a_2() builds one: I(title), F(type),
// D(checked), x().
package com.garberex.appcompat.poplist;

public class q_2 {
    private int iconId;
    private String title;
    private boolean checked;
    private int type;
    private boolean enabled = true;

    public q_2(int iconId, String title, boolean enabled) {
        this.iconId = iconId;
        this.title = title;
    }

    public q_2(String title, boolean enabled) {
        this(0, title, enabled);
    }

    public int getIconId() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return checked ? "\u2713 " + title : title;
    }

    public static Builder a_2() {
        return new Builder();
    }

    public static class Builder {
        private final q_2 item = new q_2(null, true);

        public Builder I(String title) {
            item.title = title;
            return this;
        }

        public Builder F(int type) {
            item.type = type;
            return this;
        }

        public Builder D(boolean checked) {
            item.checked = checked;
            return this;
        }

        /** Settings: the item's enabled flag. */
        public Builder E(boolean enabled) {
            item.enabled = enabled;
            return this;
        }

        public q_2 x() {
            return item;
        }
    }
}
