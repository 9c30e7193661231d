/*
 * Shows combined device storage usage and links to duplicate-file and app-manager screens. On
 * every resume it adds internal storage stats to external ones when those exist, writes available,
 * used and total text, then fills a donut from 0 up to the used percentage one point per timer
 * tick. onCreate sets up the toolbar, starts a native ad load and wires four views to
 * DuplicateActivity and four to AppManagerActivity without finishing this screen. refreshTimer is
 * the one piece of state kept between resumes; each refresh cancels the previous timer before
 * starting its own.
 */
package com.belvevo.powercleaner.booster.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.circleprogress.DonutProgress;
import com.belvevo.powercleaner.booster.model.StorageInfo;
import com.belvevo.powercleaner.booster.util.StorageStats;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Timer;
import java.util.TimerTask;

import io.fabric.sdk.android.Fabric;

public class RomActivity extends AppCompatActivity {

    TextView availableText,usedText,totalText,duplicateText1,duplicateText2
            ,duplicateText3,apkText1,apkText2,apkText3;
    ImageView memoryIcon,storageIcon;
    RelativeLayout duplicateLayout,appManagerLayout;
    /**
     * Replaced on every resume; the running task cancels it once the donut reaches its target.
     */
    private Timer refreshTimer;
    /**
     * Holds integer progress that climbs from 0 to the truncated used percentage.
     */
    DonutProgress memoryProgress;
    com.google.android.ads.nativetemplates.TemplateView adTemplate;

    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView titleView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundColor(Color.parseColor("#4267b2"));
        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the junk result screen, going back here changes no shared flags.
                onBackPressed();
            }
        });

        titleView.setText(getResources().getString(R.string.roomclean));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.romclean_activity);
        setupToolbar();
        setupToolbar();

        // Crash reporting is set up on each creation and a non-fatal marker exception named
        // RomActivity is logged.
        Fabric.with(this, new Crashlytics());
        Crashlytics.logException(new Exception("RomActivity"));
        adTemplate = (com.google.android.ads.nativetemplates.TemplateView)findViewById(R.id.my_template);
        MobileAds.initialize(this, getString(R.string.app_ad_unit_id));
        new AdLoader.Builder(this, getString(R.string.goc_ad_unit_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Show the ad.
                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                        adTemplate.setVisibility(View.VISIBLE);
                        adTemplate.setStyles(styles);
                        adTemplate.setNativeAd(unifiedNativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Hide the ad template when loading fails.
                        adTemplate.setVisibility(View.GONE);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
        availableText = (TextView)findViewById(R.id.available);
        usedText = (TextView)findViewById(R.id.used);
        totalText = (TextView)findViewById(R.id.total);
        duplicateText1 = (TextView)findViewById(R.id.txtfile1);
        duplicateText2 = (TextView)findViewById(R.id.txtfile2);
        duplicateText3 = (TextView)findViewById(R.id.txtfile3);
        apkText1 = (TextView)findViewById(R.id.txtapk1);
        apkText2 = (TextView)findViewById(R.id.txtapk2);
        apkText3 = (TextView)findViewById(R.id.txtapk3);
        memoryIcon = (ImageView)findViewById(R.id.img_55);
        storageIcon = (ImageView)findViewById(R.id.img_58);
        duplicateLayout = (RelativeLayout)findViewById(R.id.lout_settingcamera);
        appManagerLayout = (RelativeLayout)findViewById(R.id.lout_settingcamera2);
        memoryProgress=(DonutProgress)findViewById(R.id.dot_rom);

        // These views open the duplicate screen without finishing, so back returns here and
        // onResume recomputes the figures.
        duplicateText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RomActivity.this, DuplicateActivity.class));
            }
        });

        duplicateText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RomActivity.this, DuplicateActivity.class));
            }
        });
        duplicateText3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RomActivity.this, DuplicateActivity.class));
            }
        });
        duplicateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RomActivity.this, DuplicateActivity.class));
            }
        });
        // These four views all open the app manager, again leaving this screen on the back stack.
        apkText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RomActivity.this, AppManagerActivity.class));
            }
        });

        apkText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RomActivity.this, AppManagerActivity.class));
            }
        });
        apkText3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RomActivity.this, AppManagerActivity.class));
            }
        });
        appManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RomActivity.this, AppManagerActivity.class));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back is consumed after calling onBackPressed().
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here after onBackPressed, so the default key handling never sees
            // it.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate on first display and again whenever a child screen returns, so the
        // numbers and animation reflect current storage.
        refreshMemoryInfo();
    }

    private void refreshMemoryInfo() {
        // Stop the animation of an earlier resume before starting a new one
        if(refreshTimer != null) refreshTimer.cancel();
        refreshTimer = null;
        // Each Timer owns a background thread; the tick work is posted back to the UI thread
        // below.
        refreshTimer = new Timer();
        StorageInfo external = StorageStats.getExternalStorageStats();
        StorageInfo internal = StorageStats.getInternalStorageStats(this);
        long available,total,used;
        // When external stats are null, internal storage alone is reported.
        if(external != null) {
            available = external.availableBytes + internal.availableBytes;
            total = external.totalBytes + internal.totalBytes;
        }else{
            available = internal.availableBytes;
            total = internal.totalBytes;
        }
        // Example: internal 32 GB total with 12 free plus external 64 GB with 40 free gives total
        // 96, available 52, used 44, percent about 45.83.
        used = total - available;
        // If total is 0, the division yields NaN; (int)NaN is 0, so the first tick cancels the
        // timer at once.
        final double percent = (double)used / (double)total * 100;
        availableText.setText(getResources().getString(R.string.available)+" "+StorageStats.formatBytes(available));
        usedText.setText(getResources().getString(R.string.used)+" "+StorageStats.formatBytes(used));
        totalText.setText(getResources().getString(R.string.total)+" "+StorageStats.formatBytes(total));

        // Reset so each resume replays the fill from empty rather than continuing from the last
        // value.
        memoryProgress.setProgress(0);
        // First tick after 50 ms, then one every 20 ms.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cast truncates, so 45.83 stops at 45: tick 45 at 930 ms sets 45 and
                        // tick 46 at 950 ms cancels the timer.
                        if(memoryProgress.getProgress()>=(int)percent)
                            refreshTimer.cancel();

                        else memoryProgress.setProgress(memoryProgress.getProgress()+1);

                    }
                });

            }
        }, 50, 20);
    }
}
