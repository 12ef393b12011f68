/*
 * Exposes two string resource ids from the app's generated R class as int constants.
 */
package ui.dialog;

import biz.bradavel.air4home.and.R;

/**
 * String ids DialogHelper uses for its dialogs' title and OK button.
 */
public class Strings {
    public static final int dialogTitle = R.string.dialog_title;
    public static final int okLabel = R.string.ok_label;
}
