/*
 * Maps layout names to integer resource IDs, including the settings container and the open-source
 * statement screen.
 */
package com.oplus.aipaint;

public final class R$layout {
    public static int activity_open_source_statement = 0x7f0c001f;
    public static int coui_component_card_instruction_anim = 0x7f0c0041;
    public static int home_empty = 0x7f0c00d9;
    public static int settings_container = 0x7f0c013e;

    private R$layout() {
    }
}
