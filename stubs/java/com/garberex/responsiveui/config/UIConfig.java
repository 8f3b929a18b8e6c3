// Stand-in for the vendor responsive-UI configuration (com.garberex.responsiveui): the screen
// status the app reads.
package com.garberex.responsiveui.config;

public class UIConfig {
    public enum Status {
        FOLD, UNFOLD
    }
}
