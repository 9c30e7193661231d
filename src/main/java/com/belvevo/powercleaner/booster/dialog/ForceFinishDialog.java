package com.belvevo.powercleaner.booster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.constants.PrefKeys;

/**
 * Shows a dialog that behaves one of two ways, depending on forceFinish. When it is false, OK
 * finishes the host activity, Back is passed to the activity's own back handling, and outside
 * touches do nothing. When it is true, a guide image is sized and shown, and OK opens the system
 * folder picker with request code 4. If no picker exists, a flag is saved to preferences instead.
 * A non-empty message replaces the dialog text.
 */
public class ForceFinishDialog extends Dialog {
    private Activity activity;
    private Context context;
    private int screenWidth;
    /**
     * An empty message keeps the text from the layout.
     */
    private String message = "";
    private boolean forceFinish = false;

    public ForceFinishDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    public ForceFinishDialog(Activity activity, String message, boolean forceFinish) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        this.message = message;
        this.forceFinish = forceFinish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_force_finish);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Get screen size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        // Set dialog width
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        // A width of 1080 gives 216 * 4 = 864.
        layoutParams.width = screenWidth / 5 * 4;

        getWindow().setAttributes(layoutParams);

        if (forceFinish == false) {
            Button btnOk = (Button) findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });

            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling, for example with the Back key, runs the activity's own back
                    // handling.
                    activity.onBackPressed();
                }
            });
            // With outside touches ignored, only the button or Back closes the dialog.
            setCanceledOnTouchOutside(false);
        } else {
            ViewGroup.LayoutParams params = findViewById(R.id.img_guide).getLayoutParams();
            // For a screen width of 1080: the dialog is 864 wide, the old height is 648, the image
            // height is 648 * 0.6 = 388.8, cast to 388, and the image width is 720.
            int guideDialogWidth = screenWidth * 4 / 5;
            int oldGuideHeight = guideDialogWidth * 3 / 4;
            double guideHeight = oldGuideHeight * 0.6;
            params.height = (int) guideHeight;
            int guideWidth = guideDialogWidth * 5 / 6;
            params.width = guideWidth;
            findViewById(R.id.img_guide).setLayoutParams(params);
            findViewById(R.id.img_guide).setVisibility(View.VISIBLE);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        // The result reaches the activity's onActivityResult under code 4; the
                        // dialog closes without waiting for it.
                        activity.startActivityForResult(intent, 4);
                        dismiss();
                    } catch (ActivityNotFoundException e) {
                        // When no activity handles the picker intent, this records that fact under
                        // cant_pick_uri_root_sdcard in the cleanSetting preferences, and commit
                        // writes it synchronously.
                        SharedPreferences sharedPreferences = activity.getSharedPreferences(PrefKeys.cleanSettingKey, Context.MODE_PRIVATE);
                        sharedPreferences.edit().putBoolean(PrefKeys.cantPickUriRootSdcardKey, true).commit();
                        dismiss();

                    }
                }
            };
            Button btnAccept = (Button) findViewById(R.id.btn_ok);
            btnAccept.setOnClickListener(listener);
        }

        // The message from the second constructor must be non-null, since equals is called on it.
        if (!message.equals(""))
            ((TextView) findViewById(R.id.txt_dialog)).setText(message);
    }
}
