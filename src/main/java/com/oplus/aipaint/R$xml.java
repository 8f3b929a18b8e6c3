/*
 * Holds integer IDs of XML preference screens for personal details, the personal list, privacy
 * policy selection, the about page and the main settings.
 */
package com.oplus.aipaint;

public final class R$xml {
    public static int preference_personal_detail = 0x7f140001;
    public static int preference_personal_list = 0x7f140002;
    public static int preference_privacy_policy_select = 0x7f140003;
    public static int preference_setting_about = 0x7f140004;
    public static int settings_main = 0x7f140006;

    private R$xml() {
    }
}
