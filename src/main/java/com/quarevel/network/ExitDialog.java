/*
 * Shows the exit dialog from dialog_interstitial_exit at full height. Yes finishes the activity
 * through AppRater.closeActivity, Rate opens the app's store page through AppHelpers.openMarket,
 * and No closes the dialog. Once shown, the three buttons and the containerPr view are resized to
 * the measured screen.
 */
package com.quarevel.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.quarevel.goodnighttext.R;

import java.util.ArrayList;
import java.util.List;

public class ExitDialog {
    private Activity activity;
    private String title = "";

    public ExitDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {

        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_interstitial_exit);
        // Back or an outside touch closes the dialog just as No does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        //handle yes click
        final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed before the activity finishes, so its window is not
                // leaked by the finishing activity.
                dialog.dismiss();
                AppRater.closeActivity(activity);
            }

        });

        //handle rate click
        final Button btnRate = (Button) dialog.findViewById(R.id.btnRateApp);
        btnRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                AppHelpers.openMarket(activity, "id=com.quarevel.goodnighttext");
            }

        });

        final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        // Each show inflates fresh views, so scaleViews resizes their layout params once per
        // dialog rather than compounding.
        dialog.show();
        //Scale the views
        AppHelpers.measureScreen(activity);
        List<View> views = new ArrayList<>();
        views.add(btnYes);
        views.add(btnNo);
        views.add(btnRate);
        // The logo box scales from the same 640x1066 reference.
        views.add(dialog.findViewById(R.id.containerPr));
        AppHelpers.scaleViews(views, activity);

    }
}
