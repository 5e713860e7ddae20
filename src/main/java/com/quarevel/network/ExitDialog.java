package com.quarevel.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quarevel.goodnighttext.R;

import java.util.ArrayList;
import java.util.List;

public class ExitDialog {
    private Activity activity;
    private String title = "";

    public ExitDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Yes finishes the activity, Rate opens the store listing, and No only dismisses.
     */
    public void show() {

        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_interstitial_exit);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        //handle yes click
        final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Finishes the activity whether or not the rate opt-out is set.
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

        // Shown before scaling; the sizes below come from the layout's params.
        dialog.show();
        //Scale the views
        AppHelpers.measureScreen(activity);
        List<View> views = new ArrayList<>();
        views.add(btnYes);
        views.add(btnNo);
        views.add(btnRate);

        LinearLayout logoGames = (LinearLayout) dialog.findViewById(R.id.containerPr);
        ViewGroup.LayoutParams ps = logoGames.getLayoutParams();
        // Scales from a 640x1066 reference. Integer math runs before the float divide: width 600,
        // short side 1080, density 3 gives 648000/640 = 1012, then /3 = 337.
        ps.width = (int) (ps.width * AppHelpers.screenShortSide / 640 / AppHelpers.density);
        ps.height = (int) (ps.height * AppHelpers.screenLongSide / 1066 / AppHelpers.density);
        // The params are resized in place, so margins and gravity from the layout are kept.
        logoGames.setLayoutParams(ps);

        AppHelpers.scaleViews(views, activity);

    }
}
