package com.belvevo.powercleaner.booster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belvevo.powercleaner.booster.R;

/**
 * Opened from the passcode screen's forget link: leads to SetPasscodeActivity to enter and
 * confirm a new passcode ("ChangePasscode": the saved one is not asked; "Forget": backing out
 * closes the app lock screen too).
 */
public class ForgetPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        findViewById(R.id.btn_reset_passcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SetPasscodeActivity.class);
                // SetPasscodeActivity reads these keys, so their spelling must match exactly.
                intent.putExtra("ChangePasscode", true);
                intent.putExtra("Forget", true);
                startActivity(intent);
                // Finished so that backing out of SetPasscodeActivity does not return here.
                finish();
            }
        });
    }
}
