package dialog;

import android.content.Context;

/**
 * What a LoadingDialog shows: its message and the colours and style of its progress indicator.
 */
public class DialogBuilder {
    public final Context context;
    public int[] colors;
    public DialogStyle.Type style = DialogStyle.Type.MULTI_COLOR;
    public String message;

    public DialogBuilder(Context context) {
        this.context = context;
    }
}
