/*
 * Named int identifiers for the stylization package's styles, covering button states, text weights
 * and template input.
 */
package com.oplus.aipaint.stylization;

/**
 * Non-final static ints, so they are read at run time rather than inlined. The private constructor
 * stops instantiation.
 */
public final class R$style {
    public static int GenerateButtonStyle = 2131886619;
    public static int StyleButtonStyle = 2131886832;
    public static int StyleButtonStyleDisable = 2131886833;
    public static int StyleButtonStyleSelected = 2131886834;
    public static int TEXT_MEDIUM = 2131886835;
    public static int TEXT_REGULAR = 2131886836;
    public static int template_input = 2131887820;
    public static int template_input_hint = 2131887821;

    private R$style() {
    }
}
