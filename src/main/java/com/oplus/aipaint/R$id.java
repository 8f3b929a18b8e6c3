/*
 * Holds integer resource IDs for views such as the fragment container, scroll view, content text
 * and animation views. The private constructor keeps the class from being instantiated.
 */
package com.oplus.aipaint;

public final class R$id {
    public static int anim_title = 0x7f090068;
    public static int anim_view = 0x7f090069;
    public static int contentLayout = 0x7f0900eb;
    public static int coordinator = 0x7f0900f3;
    public static int fragment_container = 0x7f090193;
    public static int percentLayout = 0x7f0902b6;
    public static int preference_highlighted = 0x7f0902cb;
    public static int scrollView = 0x7f090307;
    public static int tv_content = 0x7f0903d7;

    private R$id() {
    }
}
