/*
 * onCreate fills the list once: one launcher entry per package, excluding this app. It then
 * immediately starts the intro or the passcode screen on top, depending on the intro flag. Each
 * row's switch reads and writes that package's lock state through IntroPreferences, so the stored
 * state and the switches only meet at bind time and on a change. The static instance lets other
 * screens reach this activity while it is alive.
 */
package com.belvevo.powercleaner.booster.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.util.IntroPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * App lock screen: lists the apps the launcher can open, each with a lock switch. The first time
 * it sends the user through the intro (which ends in setting the passcode); later opens ask for
 * the passcode first.
 */
public class LockActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this object, so an
     * older instance being destroyed cannot clear a newer one.
     */
    public static LockActivity instance;

    /**
     * Filled only in onCreate and never changed afterwards, which is why row positions can serve
     * as ids.
     */
    private final List<ResolveInfo> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_lock);

        PackageManager packageManager = getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> packages = new ArrayList<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(launcherIntent, 0)) {
            String packageName = info.activityInfo.packageName;
            // This app is left out: locking it would lock its own passcode screen.
            if (!packageName.equals(getPackageName()) && !packages.contains(packageName)) {
                // The packages list removes repeats: an app with two launcher icons gets a single
                // row, using its first entry.
                packages.add(packageName);
                apps.add(info);
            }
        }
        ((ListView) findViewById(R.id.lock_list)).setAdapter(new LockAppAdapter());

        // Either screen opens over this one, which stays below it as the lock list after the intro
        // or passcode is done.
        if (!IntroPreferences.isIntroShown(this)) {
            startActivity(new Intent(this, AppIntroActivity.class));
        } else {
            startActivity(new Intent(this, SetPasscodeActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Guards against a newer LockActivity having already replaced the static reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private class LockAppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public ResolveInfo getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions are stable ids here because the list never changes after onCreate.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when there is one, so all the views below may still show
            // another app's data until they are reset.
            if (convertView == null) {
                convertView = LayoutInflater.from(LockActivity.this).inflate(R.layout.item_lock_app, parent, false);
            }
            // Final so the switch listener saves to this row's package, not to the package the
            // recycled view held before.
            final String packageName = getItem(position).activityInfo.packageName;
            ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(getItem(position).loadIcon(getPackageManager()));
            ((TextView) convertView.findViewById(R.id.app_name)).setText(getItem(position).loadLabel(getPackageManager()));
            Switch lockSwitch = (Switch) convertView.findViewById(R.id.app_lock_switch);
            // The listener is dropped first so that showing a recycled row's state saves nothing.
            lockSwitch.setOnCheckedChangeListener(null);
            // The stored lock state is read fresh on every bind, so rows always show what
            // IntroPreferences currently holds.
            lockSwitch.setChecked(IntroPreferences.isAppLocked(LockActivity.this, packageName));
            lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    IntroPreferences.setAppLocked(LockActivity.this, packageName, isChecked);
                }
            });
            return convertView;
        }
    }
}
