/*
 * Keeps at most one ProgressDialog in a static field. show always dismisses the previous dialog
 * before building a new one that can't be cancelled. dismiss empties the field whether or not
 * closing worked. Because ProgressDialog is a view, both methods belong on the main thread.
 */
package loading;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal progress dialog for the whole app: show replaces the one showing, dismiss closes it.
 */
public class LoadingDialog {

    private static ProgressDialog dialog;

    public static void show(Context context, String message) {
        dismiss();
        try {
            dialog = new ProgressDialog(context);
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            // A context without a window (the application) can't show a dialog.
            e.printStackTrace();
            dialog = null;
        }
    }

    public static void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Emptied even when dismiss threw, so a dialog whose window is gone is not kept.
        dialog = null;
    }
}
