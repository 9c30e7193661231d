/*
 * Shows the accessibility guide layout in an untitled window with a transparent background, typed
 * as a system alert. It dismisses itself on any key event and on an outside or cancel touch.
 */
package com.belvevo.powercleaner.booster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.belvevo.powercleaner.booster.R;

public class AccessibilityGuideDialog extends Dialog {

    private Activity activity;
    private Context context;

    public AccessibilityGuideDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A system-alert window can appear above other apps, which needs the overlay permission.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        setContentView(R.layout.dialog_guide_accessibility);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key, on both its down and up events, dismisses the dialog; the event still goes on
        // to default handling.
        dismiss();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
            dismiss();

        return super.onTouchEvent(motionEvent);
    }
}
