/*
 * Holds the integer resource ID for the preference highlight color.
 */
package com.oplus.aipaint;

public final class R$color {
    public static int preference_highlight_color = 0x7f060884;

    private R$color() {
    }
}
