/*
 * Runs the boost screen using the checked positions passed in by BoostActivity. One second in, a
 * worker thread kills each checked app's background processes while the screen shows the app being
 * handled. Meanwhile, delayed callbacks on one main-thread Handler drive a rocket animation, and
 * when its launch animation ends, playFinishAnimations shows a tick and opens BoostResultActvity.
 * Both paths read the static LoadBoostActivity.processes through checkedIndices, and onDestroy
 * drops any callbacks still waiting on the handler.
 */
package com.belvevo.powercleaner.booster.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.util.AppItem;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class BoostFinishActivity extends AppCompatActivity {

	/**
	 * Receives the checked total measured before the kills, in AppItem's size unit.
	 */
	float freedSize;
	ImageView launchImage,rocketSmoke,snowImage,rewardImage,appIcon,rocketImage,tickImage;
	/**
	 * Guards boostRunnable so the kill loop runs at most once per activity instance.
	 */
	boolean finished;
    TextView pleaseWaitText,killingText,processTitle,memoryCleanedText;
	private int totalCount=0;
	RelativeLayout rocketLayout,processingLayout,tickLayout;
	Context context;
	Handler handler;
	Animation slideUpAnimation,fogAnimation,rocketAnimation,smokeAnimation,fixPosAnimation,fadeOutAnimation;
	Animation shakeAnimation,growAnimation,tickShakeAnimation,fadeInAnimation,heartBeatAnimation;

	AppItem currentApp;
	/**
	 * Runs on the worker thread started in onCreate. The total is taken before any kill, and any
	 * exception is logged instead of thrown, so the thread ends without crashing the app.
	 */
	Runnable boostRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				float sizeBefore = getCheckedSize();
                if (!finished) {
                    finished = true;
                    killCheckedApps(sizeBefore);
                    freedSize = sizeBefore;
                }

			} catch (Exception e) {
				Log.e("Log","boostingRunnable Exception: "+e.getMessage());
			}

		}
	};
	/**
	 * Replaced in onCreate by the list from the "checkedContacts" extra; its values are positions
	 * in LoadBoostActivity.processes.
	 */
	ArrayList<Integer> checkedIndices = new ArrayList<>();
	/**
	 * Same summing as in BoostActivity: positions that processes no longer has are logged and
	 * skipped, and an empty list gives 0.
	 */
	public float getCheckedSize() {
		float sum = 0;
		for (int i = 0; i < checkedIndices.size(); i++) {
			try {

				sum = sum + LoadBoostActivity.processes.get(checkedIndices.get(i)).getSize();

			} catch (Exception e) {
				Log.e("", "" + e.getMessage());
			}
		}
		return sum;
	}

	/**
	 * Runs off the UI thread. It sleeps 100 ms per app, so the caller's thread blocks for roughly
	 * 100 ms times the number of checked apps. The posted runnable shows the app taken in its own
	 * pass of the loop, so each UI update matches the app being killed. The parameter is not used.
	 */
	public void killCheckedApps(float freedSize) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		for (int i = 0; i < checkedIndices.size(); i++){
			currentApp = LoadBoostActivity.processes.get(checkedIndices.get(i));
			// Java lets the anonymous runnable capture only an effectively final local, and
			// currentApp is overwritten on the next pass.
			final AppItem app = currentApp;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					processTitle.setText(""+app.getTitle());
					appIcon.setBackgroundDrawable(app.getIcon());
					appIcon.setAnimation(heartBeatAnimation);
					processingLayout.setVisibility(View.VISIBLE);
				}
			});

			// The kill runs on the worker thread, while the view changes before and after it are
			// posted to the main thread.
			manager.killBackgroundProcesses(currentApp.getPackageName());
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// After the pause, the icon's pulse stops and the panel hides, ready for the next app.
			handler.post(new Runnable() {
				@Override
				public void run() {

					appIcon.clearAnimation();
					processingLayout.setVisibility(View.GONE);

				}
			});
		}
	}
	/**
	 * Schedules the closing sequence 100 ms after the call, and the inner delays count from that
	 * point. The tick appears at 600 ms, the wait text changes at 1100 ms, the tick shakes at 2100
	 * ms, the text fades back in at 3600 ms and the result screen opens at 4600 ms.
	 */
	public void playFinishAnimations(){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				killingText.setVisibility(View.INVISIBLE);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						tickLayout.startAnimation(growAnimation);
						tickLayout.setVisibility(View.VISIBLE);
						rewardImage.startAnimation(fadeInAnimation);
						rewardImage.setVisibility(View.VISIBLE);

					}
				},500);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pleaseWaitText.setVisibility(View.INVISIBLE);
						// The text is changed while hidden, so the new message is first seen at
						// the 3500 ms fade-in.
						pleaseWaitText.setText(getString(R.string.boosting_msg));
					}
				},1000);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						tickImage.startAnimation(tickShakeAnimation);

					}
				},2000);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pleaseWaitText.setVisibility(View.VISIBLE);
						pleaseWaitText.startAnimation(fadeInAnimation);
					}
				},3500);

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// Opens the result with a push-left transition and finishes this
							// screen so Back doesn't return to it; any failure is only logged.
							Intent i = new Intent(context,
								BoostResultActvity.class);
							startActivity(i);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
							finish();
						}catch(Exception e){
							Log.e("AlreadyOptimzed",""+e.getMessage());
						}

					}
				},4500);

			}
		},100);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boostfinish_activity);
		Fabric.with(this, new Crashlytics());
		Crashlytics.logException(new Exception("BoostFinishActivity"));
		context=this;
		handler = new Handler();
		launchImage=(ImageView)findViewById(R.id.imageView8);
		rocketLayout=(RelativeLayout)findViewById(R.id.rocketlay);
		rocketSmoke=(ImageView)findViewById(R.id.rocketSmoke);
		rocketImage=(ImageView)findViewById(R.id.imageView9);
		tickLayout=(RelativeLayout) findViewById(R.id.tickLay);
		tickImage=(ImageView) findViewById(R.id.tickImage);
		snowImage=(ImageView)findViewById(R.id.firstSnowImg);
		rewardImage=(ImageView)findViewById(R.id.rewardImage);
		pleaseWaitText=(TextView) findViewById(R.id.pleaseWaitText);
		killingText=(TextView) findViewById(R.id.killingMsg);
		processingLayout=(RelativeLayout)findViewById(R.id.processingAppLay);
		appIcon=(ImageView)findViewById(R.id.appIcon);
		processTitle=(TextView) findViewById(R.id.processTitle);
		memoryCleanedText=(TextView)findViewById(R.id.memoryCleanedMsg);

		slideUpAnimation=AnimationUtils.loadAnimation(this, R.anim.bottomtopslow);
		fogAnimation=AnimationUtils.loadAnimation(this, R.anim.topbottomfog);
		rocketAnimation=AnimationUtils.loadAnimation(this, R.anim.fromitspostoup);
		smokeAnimation=AnimationUtils.loadAnimation(this, R.anim.topbottomsmall);
		fadeOutAnimation=AnimationUtils.loadAnimation(this, R.anim.fade_out);
		shakeAnimation=AnimationUtils.loadAnimation(this, R.anim .shake);
		growAnimation=AnimationUtils.loadAnimation(context, R.anim.grow_from_middle);
		tickShakeAnimation=AnimationUtils.loadAnimation(this, R.anim.tick_shake);
		fadeInAnimation=AnimationUtils.loadAnimation(this, R.anim.fade_in);
		heartBeatAnimation=AnimationUtils.loadAnimation(this, R.anim.heart_beat);
		totalCount = LoadBoostActivity.processes.size();
		// Requires the extras to hold "checkedContacts", as BoostActivity.onClick sets them.
		checkedIndices = getIntent().getExtras().getIntegerArrayList("checkedContacts");

		// The worker thread starts 1 s in, so the kills run while the rocket animations play.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(boostRunnable).start();

			}
		},1000);
		// Each of these two callbacks loads its own Animation, so the rocket layout and the launch
		// image, started 100 ms apart, don't share one instance.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				slideUpAnimation=AnimationUtils.loadAnimation(context, R.anim.bottomtopslow);
				rocketImage.setVisibility(View.VISIBLE);
				rocketLayout.startAnimation(slideUpAnimation);
			}
		}, 500);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				slideUpAnimation=AnimationUtils.loadAnimation(context, R.anim.bottomtopslow);
				launchImage.setVisibility(View.VISIBLE);
				launchImage.startAnimation(slideUpAnimation);
			}
		}, 600);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				launchImage.clearAnimation();

			}
		},2700);

		
		// At 3.1 s the launch image hides and plays the fog animation while the snow image moves
		// into place.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				fixPosAnimation=AnimationUtils.loadAnimation(context, R.anim.top_tofix_pos);
				launchImage.setVisibility(View.INVISIBLE);
			launchImage.startAnimation(fogAnimation);
			snowImage.startAnimation(fixPosAnimation);
			}
		}, 3100);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				rocketSmoke.startAnimation(smokeAnimation);
				rocketSmoke.setVisibility(View.VISIBLE);

			}
		}, 3900);
		// The rocket shakes from 4.3 s until 7.5 s, and at 7.6 s the launch animation starts.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				rocketLayout.startAnimation(shakeAnimation);
			}
		}, 4300);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				rocketLayout.clearAnimation();
			}
		}, 7500);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				rocketLayout.startAnimation(rocketAnimation);
			}
		}, 7600);
		// The listener is attached here in onCreate, long before the 7.6 s callback starts
		// rocketAnimation, so the animation's end triggers playFinishAnimations.
		rocketAnimation.setAnimationListener(new Animation.AnimationListener() {
			

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				playFinishAnimations();
				
			}
		});
		
		// At 8.5 s the rocket and snow images are hidden, and the snow image plays its fade-out.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				rocketLayout.setVisibility(View.INVISIBLE);
				snowImage.setVisibility(View.INVISIBLE);
				snowImage.startAnimation(fadeOutAnimation);
			}
		}, 8500);
		
		
		
	}

	@Override
	protected void onDestroy() {
		// Leaving before the sequence ends drops the callbacks still pending, so none of them
		// touches this screen or opens the result afterwards.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
}
