package com.example.csoulution;

import android.app.Activity;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

/**
 * A spinner that blocks the screen while the server answers. It may be made before the activity
 * is attached, so the dialog itself is built on the first startLoading.
 */
public class LoadingDialog {
    private final Activity activity;
    private AlertDialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void startLoading() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity)
                    .setView(new ProgressBar(activity))
                    .setCancelable(false)
                    .create();
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
