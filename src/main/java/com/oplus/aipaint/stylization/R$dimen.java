/*
 * Named int identifiers for the two dimensions of the stylization package.
 */
package com.oplus.aipaint.stylization;

/**
 * The fields are not final, so callers read them at run time instead of inlining the values.
 */
public final class R$dimen {
    public static int generate_bottom_margin = 2131166703;
    public static int generate_main_margin = 2131166704;

    private R$dimen() {
    }
}
