/*
 * Lists integer IDs of raw Lottie animation resources: one generate variant and one start variant
 * for each of the fold, phone and tablet forms.
 */
package com.oplus.aipaint;

public final class R$raw {
    public static int lottie_generate_fold = 0x7f100007;
    public static int lottie_generate_phone = 0x7f100008;
    public static int lottie_generate_tablet = 0x7f100009;
    public static int lottie_start_fold = 0x7f10000a;
    public static int lottie_start_phone = 0x7f10000b;
    public static int lottie_start_tablet = 0x7f10000c;

    private R$raw() {
    }
}
