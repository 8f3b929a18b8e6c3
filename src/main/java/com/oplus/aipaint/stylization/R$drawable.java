/*
 * Named int identifiers for the stylization package's drawables, one per background, divider and
 * pop-up state image.
 */
package com.oplus.aipaint.stylization;

/**
 * The fields are public static but not final, so they are read at run time and cannot serve as
 * switch case labels.
 */
public final class R$drawable {
    public static int bg_compare_button = 2131231302;
    public static int bg_compare_button_pressed = 2131231307;
    public static int bg_container = 2131231308;
    public static int bg_input = 2131231311;
    public static int bg_template_image = 2131231319;
    public static int bg_thumbnail_place_holder = 2131231321;
    public static int divider_drawable = 2131231588;
    public static int stylization_pop_up_bg = 2131231785;
    public static int stylization_pop_up_bg_disable = 2131231786;
    public static int stylization_pop_up_bg_pressed = 2131231787;
    public static int stylization_pop_up_next = 2131231788;
    public static int stylization_pop_up_next_disable = 2131231789;
    public static int stylization_pop_up_next_pressed = 2131231790;

    /**
     * The private constructor keeps the class uninstantiable, so it only serves as a holder of
     * static fields.
     */
    private R$drawable() {
    }
}
