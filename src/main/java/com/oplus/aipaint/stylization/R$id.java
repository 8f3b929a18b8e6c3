/*
 * Named int identifiers for the views of the stylization package, covering containers, buttons,
 * inputs, lists, masks and indicators. Within this class each value is distinct and larger than
 * the one before it, so one identifier maps back to exactly one name.
 */
package com.oplus.aipaint.stylization;

/**
 * The fields are public static but not final. This means they are not compile-time constants: code
 * that uses them reads the current value at run time, and they cannot be case labels in a switch
 * statement.
 */
public final class R$id {
    /**
     * Names keep mixed spellings, such as camelCase and snake_case, and callers must use them
     * exactly as written here.
     */
    public static int aiSignTv = 2131296346;
    public static int borderContainer = 2131296393;
    public static int borderLt = 2131296394;
    public static int bottomContainerLt = 2131296396;
    public static int bottomEmptyView = 2131296397;
    public static int bottomToolbarContainerLt = 2131296399;
    public static int chip = 2131296457;
    public static int compareLt = 2131296477;
    public static int containerLt = 2131296486;
    public static int containerScrollView = 2131296487;
    public static int copyFloating = 2131296501;
    public static int divider = 2131296583;
    public static int dividerIv = 2131296584;
    public static int editInput = 2131296605;
    public static int fixed_left_mask = 2131296650;
    public static int fixed_right_mask = 2131296651;
    public static int generateBtn = 2131296664;
    public static int horizontalScrollView = 2131296692;
    public static int image = 2131296704;
    public static int imageContainerLt = 2131296705;
    public static int input = 2131296716;
    public static int inputRoot = 2131296717;
    public static int insertBtn = 2131296722;
    public static int itemIv = 2131296727;
    public static int ivExit = 2131296730;
    public static int iv_thumbnail = 2131296742;
    public static int linearInput = 2131296768;
    public static int linearTop = 2131296769;
    public static int loadingView = 2131296779;
    public static int operationContainerLt = 2131296909;
    public static int panelContainerLt = 2131296926;
    public static int percentLayout = 2131296950;
    public static int rootView = 2131297010;
    public static int saveBtn = 2131297021;
    public static int shareBtn = 2131297070;
    public static int stylizationMainContainer = 2131297135;
    public static int sweepLightView = 2131297143;
    public static int tagChipGroup = 2131297148;
    public static int tagContainer = 2131297149;
    public static int templateIv = 2131297169;
    public static int templatePromptEt = 2131297170;
    public static int templateRv = 2131297171;
    public static int templateTv = 2131297172;
    public static int thumbnailRv = 2131297196;
    public static int tvInput = 2131297237;
    public static int tvStyle = 2131297238;

    /**
     * The private constructor prevents instances, so the class holds only these static fields.
     */
    private R$id() {
    }
}
