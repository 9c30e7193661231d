/*
 * Collects a four-digit passcode from an on-screen keypad and either sets a new one or checks it
 * against the stored one. Each digit button appends to enteredPasscode and calls
 * handlePasscodeInput, which fills the matching dots and, on the fourth digit, schedules a check
 * 300 ms later. With no stored passcode, or in change mode, the first entry is kept and a second
 * entry must match it before IntroPreferences is updated. With a stored passcode, a match simply
 * closes the screen. A mismatch shakes the dot layout and clears the entry.
 */
package com.belvevo.powercleaner.booster.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.util.IntroPreferences;

import io.fabric.sdk.android.Fabric;

public class SetPasscodeActivity extends AppCompatActivity {
	Typeface thinTypeface;
	Typeface mediumTypeface;
	Typeface lightTypeface;
	RelativeLayout passcodeButton1;
	RelativeLayout passcodeButton2;
	RelativeLayout passcodeButton3;
	RelativeLayout passcodeButton4;
	RelativeLayout passcodeButton5;
	RelativeLayout passcodeButton6;
	RelativeLayout passcodeButton7;
	RelativeLayout passcodeButton8;
	RelativeLayout passcodeButton9;
	RelativeLayout passcodeButton0;
	TextView enterPasscodeText;
	TextView forgetPasscodeText;
	TextView deleteText;
	ImageView passDot1;
	ImageView passDot2;
	ImageView passDot3;
	ImageView passDot4;
	/**
	 * Loaded in onCreate. Null selects the set-and-confirm flow in the delayed check, which
	 * happens either when no passcode is stored or in change mode.
	 */
	String savedPasscode;
	/**
	 * Digits typed so far. Each digit button appends one character, and the entry is reset to ""
	 * by delete, by a successful step, or when a shake starts.
	 */
	String enteredPasscode;
	/**
	 * First entry of the set flow. It stays null until four digits are entered and is not cleared
	 * on a mismatch, so every retry is compared against that same first entry.
	 */
	String confirmPasscode;
	Boolean passcodeLocked = false;
	/**
	 * True when the starting intent carries a "ChangePasscode" extra; only its presence counts,
	 * not its value.
	 */
	Boolean changePasscode = false;
	Boolean forgotPasscode = false;

	/**
	 * Receives the whole entry so far, not just the new digit. It redraws the filled dots and
	 * starts the delayed check once the length reaches four.
	 */
	public void handlePasscodeInput(final String passcode) {
		if (passcode.length() > 4) {
			// A digit tapped while a full entry waits for its check is dropped.
			enteredPasscode = passcode.substring(0, 4);
			return;
		}
		// Dots are only filled here, never emptied, so the number of pass_fill dots equals the
		// length. For example, "12" fills passDot1 and passDot2 and leaves 3 and 4 as they were.
		if (passcode.length() == 1) {
			passDot1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable
					.pass_fill));
		} else if (passcode.length() == 2) {
			passDot1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable
					.pass_fill));
			passDot2.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable
					.pass_fill));
		} else if (passcode.length() == 3) {
			passDot1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable
					.pass_fill));
			passDot2.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable
					.pass_fill));
			passDot3.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable
					.pass_fill));
		} else if (passcode.length() == 4) {
			passDot1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable
					.pass_fill));
			passDot2.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable
					.pass_fill));
			passDot3.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable
					.pass_fill));
			passDot4.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable
					.pass_fill));

		}
		// Lengths above four have already returned, so the check fires exactly when the fourth
		// digit arrives. The 300 ms delay lets the fourth filled dot show before the result.
		if (passcode.length() >= 4) {
			// Without a saved passcode the first entry is kept and the second must confirm it;
			// otherwise the entry is checked against the saved passcode.
			new Handler().postDelayed(new Runnable() {
				// The check reads the enteredPasscode field rather than the parameter. Taps made
				// during the delay are cut back to four digits first, so the field still holds the
				// same four.
				public void run() {
					Animation shake;
					if (savedPasscode == null) {
						// First pass of the set flow. No shake happens here; the dots go straight
						// back to empty and the prompt asks for confirmation.
						if (confirmPasscode == null) {
							confirmPasscode = enteredPasscode;
							enterPasscodeText.setText("Confirm Passcode");
							passDot1.setImageDrawable(ContextCompat.getDrawable
									(getApplicationContext(), R.drawable.pass_border));
							passDot2.setImageDrawable(ContextCompat.getDrawable
									(getApplicationContext(), R.drawable.pass_border));
							passDot3.setImageDrawable(ContextCompat.getDrawable
									(getApplicationContext(), R.drawable.pass_border));
							passDot4.setImageDrawable(ContextCompat.getDrawable
									(getApplicationContext(), R.drawable.pass_border));
							enteredPasscode = "";
						} else {
							// Second pass. For example, a first entry of "1234" followed by "1234"
							// saves it, while "1243" takes the mismatch branch and keeps "1234" as
							// confirmPasscode.
							if (confirmPasscode.equalsIgnoreCase(enteredPasscode)) {
								// Saving also clears recovery data, resets the failed-attempt
								// count to the string "0" and marks the passcode enabled, so a
								// changed passcode starts without stale recovery or lockout state.
								IntroPreferences.savePasscode(getApplicationContext(), confirmPasscode);
								enteredPasscode = "";
								IntroPreferences.setRecoveryData(getApplicationContext(), null);
								IntroPreferences.setFailedAttempts(getApplicationContext(), "0");
								IntroPreferences.setPasscodeEnabled(getApplicationContext(), true);
								// Both change mode and first-time setup end by closing this
								// screen.
								if (changePasscode) {
									finish();
								} else {
									finish();
								}
							} else {
								// Only the confirmation entry is discarded; the user stays in the
								// confirm step.
								Toast.makeText(getApplicationContext(), "Passcode dose not match.",
										Toast.LENGTH_SHORT).show();
								shake = AnimationUtils.loadAnimation(getApplicationContext(), R
										.anim.shake1);
								// The entry is cleared when the shake starts, but the dots are
								// reset only when it ends.
								findViewById(R.id.LayoutPasscode).startAnimation(shake);
								shake.setAnimationListener(new Animation.AnimationListener() {
									public void onAnimationStart(Animation animation) {
										enteredPasscode = "";
									}

									public void onAnimationRepeat(Animation animation) {

									}

									public void onAnimationEnd(Animation animation) {
										passDot1.setImageDrawable(ContextCompat.getDrawable
												(getApplicationContext(), R.drawable.pass_border));
										passDot2.setImageDrawable(ContextCompat.getDrawable
												(getApplicationContext(), R.drawable.pass_border));
										passDot3.setImageDrawable(ContextCompat.getDrawable
												(getApplicationContext(), R.drawable.pass_border));
										passDot4.setImageDrawable(ContextCompat.getDrawable
												(getApplicationContext(), R.drawable.pass_border));
									}
								});
							}
						}
					} else {
						// Unlock check. On success it only clears the entry and closes the screen;
						// no preferences are written here.
						if (enteredPasscode.equalsIgnoreCase(savedPasscode)) {
							enteredPasscode = "";
							finish();
						} else {
							shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim
									.shake1);
							findViewById(R.id.LayoutPasscode).startAnimation(shake);
							shake.setAnimationListener(new Animation.AnimationListener() {
								public void onAnimationStart(Animation animation) {
									enteredPasscode = "";
								}

								public void onAnimationRepeat(Animation animation) {

								}

								public void onAnimationEnd(Animation animation) {
									passDot1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext
											(), R.drawable.pass_border));
									passDot2.setImageDrawable(ContextCompat.getDrawable
											(getApplicationContext(), R.drawable.pass_border));
									passDot3.setImageDrawable(ContextCompat.getDrawable
											(getApplicationContext(), R.drawable.pass_border));
									passDot4.setImageDrawable(ContextCompat.getDrawable
											(getApplicationContext(), R.drawable.pass_border));
								}
							});
						}
					}
				}
			}, 300);
		}
	}

	@Override
	public void onBackPressed() {
		// For example, plain unlock or setup (changePasscode false) closes the lock screen too.
		// Change mode without "Forget" closes only this screen, and change mode with "Forget"
		// closes both.
		if ((!changePasscode || forgotPasscode) && LockActivity.instance != null) {
			// Any exception from finishing the other activity is caught and ignored, so this
			// screen still finishes.
			try {
				LockActivity.instance.finish();
			} catch (Exception e) {

			}
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_passcode);
		// Fabric must be set up before the logException call, which records a non-fatal report
		// each time this screen is created.
		Fabric.with(this, new Crashlytics());
		Crashlytics.logException(new Exception("SetPasscodeActivity"));
		thinTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
		mediumTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
		lightTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

		savedPasscode = IntroPreferences.getPasscode(getApplicationContext());
		enteredPasscode = "";
		changePasscode = getIntent().hasExtra("ChangePasscode");
		forgotPasscode = getIntent().hasExtra("Forget");
		// Change mode discards the stored passcode for this screen, so the user must set and
		// confirm a new one without first entering the old one.
		if (changePasscode) {
			savedPasscode = null;
		}
		passcodeButton1 = (RelativeLayout) findViewById(R.id.BtnPasscode1);
		passcodeButton2 = (RelativeLayout) findViewById(R.id.BtnPasscode2);
		passcodeButton3 = (RelativeLayout) findViewById(R.id.BtnPasscode3);
		passcodeButton4 = (RelativeLayout) findViewById(R.id.BtnPasscode4);
		passcodeButton5 = (RelativeLayout) findViewById(R.id.BtnPasscode5);
		passcodeButton6 = (RelativeLayout) findViewById(R.id.BtnPasscode6);
		passcodeButton7 = (RelativeLayout) findViewById(R.id.BtnPasscode7);
		passcodeButton8 = (RelativeLayout) findViewById(R.id.BtnPasscode8);
		passcodeButton9 = (RelativeLayout) findViewById(R.id.BtnPasscode9);
		passcodeButton0 = (RelativeLayout) findViewById(R.id.BtnPasscode0);

		deleteText = (TextView) findViewById(R.id.txt_delete);

		forgetPasscodeText = (TextView) findViewById(R.id.TxtForgetPasscode);


		enterPasscodeText = (TextView) findViewById(R.id.TxtEnterPasscode);
		// The forget link only appears in plain unlock mode, where a stored passcode exists and
		// neither extra was passed.
		if (forgotPasscode || changePasscode || savedPasscode == null) {
			forgetPasscodeText.setVisibility(View.GONE);
		}
		passDot1 = (ImageView) findViewById(R.id.PassDot1);
		passDot2 = (ImageView) findViewById(R.id.PassDot2);
		passDot3 = (ImageView) findViewById(R.id.PassDot3);
		passDot4 = (ImageView) findViewById(R.id.PassDot4);
		enterPasscodeText.setTypeface(lightTypeface);
		deleteText.setTypeface(lightTypeface);
		// With a stored passcode the prompt keeps whatever text the layout gives it.
		if (savedPasscode == null) {
			enterPasscodeText.setText("Enter Passcode");
		}
		// Opens the recovery screen and closes this one, so returning does not resume a half-typed
		// entry.
		forgetPasscodeText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ForgetPasswordActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// Each of the ten digit buttons follows the same pattern: append its digit, then hand the
		// whole entry to handlePasscodeInput.
		passcodeButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enteredPasscode = enteredPasscode + "1";
				handlePasscodeInput(enteredPasscode);
			}
		});
		passcodeButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enteredPasscode = enteredPasscode + "2";
				handlePasscodeInput(enteredPasscode);
			}
		});
		passcodeButton3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enteredPasscode = enteredPasscode + "3";
				handlePasscodeInput(enteredPasscode);
			}
		});
		passcodeButton4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enteredPasscode = enteredPasscode + "4";
				handlePasscodeInput(enteredPasscode);
			}
		});
		passcodeButton5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enteredPasscode = enteredPasscode + "5";
				handlePasscodeInput(enteredPasscode);
			}
		});
		passcodeButton6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enteredPasscode = enteredPasscode + "6";
				handlePasscodeInput(enteredPasscode);
			}
		});
		passcodeButton7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enteredPasscode = enteredPasscode + "7";
				handlePasscodeInput(enteredPasscode);
			}
		});
		passcodeButton8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enteredPasscode = enteredPasscode + "8";
				handlePasscodeInput(enteredPasscode);
			}
		});
		passcodeButton9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enteredPasscode = enteredPasscode + "9";
				handlePasscodeInput(enteredPasscode);
			}
		});
		passcodeButton0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enteredPasscode = enteredPasscode + "0";
				handlePasscodeInput(enteredPasscode);
			}
		});
		// Delete clears the whole entry and all four dots rather than removing the last digit. It
		// does not touch confirmPasscode, so a pending first entry survives.
		deleteText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enteredPasscode = "";
				passDot1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
						R.drawable.pass_border));
				passDot2.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
						R.drawable.pass_border));
				passDot3.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
						R.drawable.pass_border));
				passDot4.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
						R.drawable.pass_border));
			}
		});
	}
}
