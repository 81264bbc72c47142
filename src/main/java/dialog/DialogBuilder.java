/*
 * Carries a dialog's message and indicator settings; LoadingDialog reads these public fields each
 * time it is shown.
 */
package dialog;

import android.content.Context;

/**
 * What a LoadingDialog shows: its message and the colours and style of its progress indicator.
 */
public class DialogBuilder {
    /**
     * Left null or empty, the indicator keeps its default tint.
     */
    public int[] colors;
    public DialogStyle.Type style = DialogStyle.Type.MULTI_COLOR;
    public String message;

    /** The context is the one the dialog is shown in; the dialog takes its own. */
    public DialogBuilder(Context context) {
    }
}
