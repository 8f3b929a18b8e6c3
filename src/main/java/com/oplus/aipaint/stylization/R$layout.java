/*
 * Named int identifiers for the eight layouts of the stylization package, covering the activity,
 * fragments, items and input view.
 */
package com.oplus.aipaint.stylization;

/**
 * Non-final static fields, so users read the values at run time and cannot use them as switch case
 * labels.
 */
public final class R$layout {
    public static int activity_stylization = 2131492896;
    public static int fragment_stylization_generate = 2131493079;
    public static int fragment_stylization_template = 2131493080;
    public static int input_view = 2131493086;
    public static int item_preview_layout = 2131493091;
    public static int item_template_layout = 2131493094;
    public static int item_thumbnail = 2131493095;
    public static int tag_chip_item = 2131493184;

    private R$layout() {
    }
}
