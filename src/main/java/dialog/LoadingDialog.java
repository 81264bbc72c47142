/*
 * Builds its own layout in code: a progress bar and a message row with padding that scales with
 * density. Each time the dialog starts, it copies the message from builder and begins tinting the
 * bar. A runnable on the main looper steps through the colours and reschedules itself. Stopping
 * removes the runnable, so nothing keeps running while the dialog is hidden.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog that shows the builder's message beside a spinning progress indicator drawn in the
 * builder's colours. The builder is read each time the dialog is shown, so it may be replaced
 * between shows.
 */
public class LoadingDialog extends Dialog {
    /**
     * Time between colour changes; with three colours a full cycle takes 1200 ms.
     */
    private static final long COLOR_STEP_MS = 400;

    /**
     * Must be set before show, because onStart reads its message and colours.
     */
    public DialogBuilder builder;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressBar progressBar;
    private TextView messageView;
    private int colorIndex;

    /**
     * Tints the bar with colours[colorIndex % length] and advances the index. With colours {a, b,
     * c} it shows a, b, c, a… every 400 ms. A single colour is applied once and never rescheduled.
     */
    private final Runnable nextColor = new Runnable() {
        @Override
        public void run() {
            int[] colors = builder.colors;
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(colors[colorIndex % colors.length]));
            colorIndex++;
            if (builder.style == DialogStyle.Type.MULTI_COLOR && colors.length > 1) {
                handler.postDelayed(this, COLOR_STEP_MS);
            }
        }
    };

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView; requesting it later throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(getContext());
        // 24 dp converted to pixels; at a density of 2 this gives 48 px of padding on each side.
        int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        progressBar = new ProgressBar(getContext());
        messageView = new TextView(getContext());
        messageView.setPadding(padding, 0, 0, 0);
        messageView.setTextSize(18);
        layout.addView(progressBar);
        layout.addView(messageView);
        setContentView(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        messageView.setText(builder.message);
        // Resetting the index makes every show begin with the first colour.
        colorIndex = 0;
        // Skipped when there are no colours, because the modulo in nextColor would divide by zero.
        if (builder.colors != null && builder.colors.length > 0) {
            nextColor.run();
        }
    }

    @Override
    protected void onStop() {
        // Cancels the pending colour step so that it does not run after the dialog is hidden.
        handler.removeCallbacks(nextColor);
        super.onStop();
    }
}
