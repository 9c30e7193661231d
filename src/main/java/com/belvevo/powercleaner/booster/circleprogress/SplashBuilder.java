/*
 * Builds a splash screen view and can later launch another activity. The constructor inflates the
 * splash layout, and the fluent setters change views inside that inflated root. getView schedules
 * a delayed start of the target activity and then returns the root for the caller to show. Set the
 * target, delay and extras before calling getView, because it reads them when it runs.
 */
package com.belvevo.powercleaner.booster.circleprogress;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.R;

public class SplashBuilder {

    Activity activity;
    LayoutInflater inflater;
    RelativeLayout splashWrapper;
    /**
     * Optional views to customize the splash.
     */
    ImageView logoView;
    TextView beforeLogoTextView,afterLogoTextView;


    String beforeLogoText =null;
    String afterLogoText =null;

    /**
     * Optional intent extras
     */
    Bundle extras = null;

    private View rootView;
    private int windowFlags = 0 , backgroundResId = 0 , logoResId = 0;
    private Class<?> targetActivity = null;
    /**
     * The default wait is two seconds before the target activity starts.
     */
    private int delayMillis = 2000;

    /**
     * If given, the class will be started after the delay set by setDelayMillis
     */
    private void startTargetActivity () {
        // With no target set, getView only returns the view and nothing is launched.
        if(targetActivity != null){
            // A Handler built without a looper binds to the calling thread's looper, so getView
            // must run on a looper thread such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, targetActivity);
                    if(extras != null){
                        intent.putExtras(extras);
                    }
                    activity.startActivity(intent);
                    // Finishing the splash keeps Back from returning to it once the target is
                    // shown.
                    activity.finish();
                }
            }, delayMillis);
        }
    }


    /**
     * Makes the activity full screen
     * @return the SplashBuilder object for customization of the splash_activity
     */
    public SplashBuilder setFullscreen(){
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return this;
    }

    public SplashBuilder setDelayMillis(int delayMillis){
        this.delayMillis = delayMillis;
        return this;
    }

    public SplashBuilder setTargetActivity(Class<?> target){
        this.targetActivity = target;
        return this;
    }


    public SplashBuilder setBeforeLogoText(String text){
        beforeLogoText=text;
        // The layout must contain this id, or findViewById returns null and setText throws.
        beforeLogoTextView= (TextView) rootView.findViewById(R.id.before_logo_tv);
        beforeLogoTextView.setText(text);
        return this;
    }

    public TextView getBeforeLogoTextView(){
        return beforeLogoTextView;
    }


    public SplashBuilder setBackgroundResource(int resId) {
        this.backgroundResId = resId;
        splashWrapper.setBackgroundResource(backgroundResId);
        return this;
    }

    public SplashBuilder setAfterLogoText(String text){
        afterLogoText=text;
        afterLogoTextView= (TextView) rootView.findViewById(R.id.after_logo_tv);
        afterLogoTextView.setText(text);
        return this;
    }


    public TextView getAfterLogoTextView(){
        return afterLogoTextView;
    }


    public SplashBuilder setLogoResource(int resId){
        this.logoResId = resId;
        logoView = (ImageView) rootView.findViewById(R.id.logo);
        logoView.setImageResource(logoResId);
        return this;
    }

    public View getView(){
        // Each call schedules another launch, so calling getView twice starts the target twice.
        startTargetActivity();
        return rootView;
    }

    /**
     * Constructor
     * @param activity the activity that will be the splashed
     */
    public SplashBuilder(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // With a null parent, the root's layout params are not applied until the caller attaches
        // the view, for example through setContentView.
        rootView = inflater.inflate(R.layout.splash_activity, null);
        splashWrapper = (RelativeLayout)rootView.findViewById(R.id.splash_wrapper_rl);
    }
}
