/*
 * Follows a phone boost from the grid tile. The loading screen fills the static
 * LoadBoostActivity.processes list, and BoostActivity shows it with a running total. The boost
 * button hands the checked indexes to BoostFinishActivity, which kills background processes and
 * then starts the result screen. The helpers read processes directly, so they only make sense once
 * the loading screen has run. Frames are paused and time moves with idleFor, so timed animations
 * advance only when the test says so. Two shorter tests cover back during the finish animation and
 * the boosting overlay service.
 */
package com.belvevo.powercleaner.booster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.Launcher;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.service.AdvancedBoosterService;
import com.belvevo.powercleaner.booster.util.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Phone boost from the launcher: list of installed apps, unchecking one, boosting, the result screen. */
@RunWith(RobolectricTestRunner.class)
public class BoostJobTest {

    /**
     * Holds the fake APK files and removes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Keeps every package whose background processes were killed, not only the last. */
    @Implements(ActivityManager.class)
    public static class KillRecordingActivityManager extends ShadowActivityManager {
        /**
         * Static, so it outlives a test; setUp clears it.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            super.killBackgroundProcesses(packageName);
        }
    }

    @Before
    public void setUp() throws Exception {
        KillRecordingActivityManager.killed.clear();
        AppUtils.phoneBoosted = false;
        AppUtils.cpuCooled = false;
        // Three user apps whose APKs are 1, 2 and 3 MB: the list shows 1000, 2000 and 3000 KB.
        install("com.example.alpha", "Alpha", 1);
        install("com.example.beta", "Beta", 2);
        install("com.example.gamma", "Gamma", 3);
    }

    /**
     * Adds a user app whose APK is a file of megabytes × 1048576 bytes; setLength sets that size
     * without writing content, and the long literal keeps the product from overflowing.
     */
    private void install(String packageName, String label, int megabytes) throws Exception {
        File apk = folder.newFile(packageName + ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(megabytes * 1048576L);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = packageName;
        // nonLocalizedLabel becomes the title that indexOf matches on.
        info.applicationInfo.nonLocalizedLabel = label;
        // Both source paths point at the sized file, so the listed size follows that file's
        // length.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    @Config(shadows = KillRecordingActivityManager.class)
    public void boostListsAppsUncheckedAppIsSparedAndResultTilesWork() throws Exception {
        Activity main = Launcher.start();
        Intent start = Launcher.tap(main, Launcher.GRID_TAB, R.id.re_phoneboost);
        // From here frames move only with idleFor, so the timed screens follow the test's clock.
        ShadowChoreographer.setPaused(true);
        LoadBoostActivity loading = Launcher.open(start);
        // The loading screen works off the main thread; waitForStart polls until it starts the
        // list screen.
        Intent next = waitForStart(loading);
        BoostActivity boost = Launcher.open(next);
        // Moves the paused clock 2.5 s so the list screen's timed start-up has run.
        idleFor(2500);

        RecyclerView list = boost.findViewById(R.id.runningList);
        int gamma = indexOf("Gamma");
        assertTrue(indexOf("Alpha") >= 0 && indexOf("Beta") >= 0 && gamma >= 0);
        TextView counter = boost.findViewById(R.id.textCounter);
        Button button = boost.findViewById(R.id.btn_boost_now);
        // Sizes are in KB; with only these three apps listed, 6000 / 1024 shows as 5.86.
        float before = sum();
        assertEquals(String.format("%.2f", before / 1024), counter.getText().toString());

        // Unchecking Gamma's row takes its 3000 KB off the total; in the same case (6000 − 3000) /
        // 1024 = 2.93, on both the counter and the button.
        tapRow(list, gamma);
        assertEquals(String.format("%.2f", (before - 3000) / 1024), counter.getText().toString());
        assertTrue(button.getText().toString().endsWith(String.format("%.2f MB", (before - 3000) / 1024)));

        Intent finishIntent = Launcher.tap(boost, R.id.btn_boost_now);
        // checkedContacts holds indexes into processes, not package names.
        ArrayList<Integer> checked = finishIntent.getIntegerArrayListExtra("checkedContacts");
        assertFalse(checked.contains(gamma));
        assertEquals(LoadBoostActivity.processes.size() - 1, checked.size());

        BoostFinishActivity finish = Launcher.open(finishIntent);
        ActivityManager am = (ActivityManager) finish.getSystemService(Context.ACTIVITY_SERVICE);
        Intent result = null;
        // Polls up to 1500 times, sleeping 20 ms of real time and moving the clock 100 ms each
        // round, until the result screen is started.
        for (int i = 0; i < 1500 && result == null; i++) {
            Thread.sleep(20);
            idleFor(100);
            result = shadowOf(finish).getNextStartedActivity();
        }
        assertNotNull(result);
        // The kill pass went through the checked apps in list order and left Gamma alone.
        String lastKilled = shadowOf(am).getBackgroundPackage();
        // getBackgroundPackage is the last package killed, which must belong to the last checked
        // index.
        assertEquals(LoadBoostActivity.processes.get(checked.get(checked.size() - 1)).getPackageName(), lastKilled);
        assertFalse(KillRecordingActivityManager.killed.contains("com.example.gamma"));

        BoostResultActvity resultScreen = Launcher.open(result);
        TextView status = resultScreen.findViewById(R.id.txtfix_1);
        assertTrue(status.getText().toString().startsWith(String.format("%.2f MB", (before - 3000) / 1024)));
        // Lets the result screen's timed steps run before its tiles are tapped.
        idleFor(1500);
        assertEquals(SettingFastActivity.class.getName(),
                Launcher.tap(resultScreen, R.id.lout_settingcamera).getComponent().getClassName());
        assertEquals(LoadCoolActivity.class.getName(),
                Launcher.tap(resultScreen, R.id.lout_settingcamera1).getComponent().getClassName());
        assertEquals(LockActivity.class.getName(),
                Launcher.tap(resultScreen, R.id.lout_settingcamera2).getComponent().getClassName());
    }

    /** Back during the rocket, after it has taken off: the pending steps no longer open the result. */
    @Test
    public void backDuringTheBoostAnimationOpensNoResult() {
        // Built directly with an empty checked list, so no process is killed and only the
        // animation runs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoostFinishActivity.class)
                .putIntegerArrayListExtra("checkedContacts", new ArrayList<Integer>());
        ActivityController<BoostFinishActivity> finish = Robolectric.buildActivity(BoostFinishActivity.class, intent).setup();
        // Ten seconds on the clock take the animation past take-off before back is pressed.
        idleFor(10000);
        finish.get().onBackPressed();
        // Taking the activity to destroyed and then idling 5 s more runs out any delayed step;
        // none of them may start a screen.
        finish.pause().stop().destroy();
        idleFor(5000);
        assertNull(shadowOf(finish.get()).getNextStartedActivity());
    }

    /** The boosting service shows its overlay; a back broadcast while no boosting screen is set stops it. */
    @Test
    public void boostingServiceShowsItsOverlayAndBackStopsIt() {
        AdvancedBoosterService service = Robolectric.setupService(AdvancedBoosterService.class);
        // windowManager is a static of the service; the last view added to it is the overlay,
        // identified by its count text.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(AdvancedBoosterService.windowManager)).getViews();
        assertNotNull(windows.get(windows.size() - 1).findViewById(R.id.txt_boosting_count));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("BROADCAST_BACK"));
        Launcher.idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Returns the index of the first process with this title, or −1 when none has it.
     */
    private static int indexOf(String title) {
        for (int i = 0; i < LoadBoostActivity.processes.size(); i++) {
            if (title.equals(LoadBoostActivity.processes.get(i).getTitle())) return i;
        }
        return -1;
    }

    private static float sum() {
        float sum = 0;
        for (int i = 0; i < LoadBoostActivity.processes.size(); i++) sum += LoadBoostActivity.processes.get(i).getSize();
        return sum;
    }

    /**
     * Scrolls the row into place and idles so layout has run and findViewByPosition returns it.
     * getX and getY are relative to the list, so the centre point hits that row in the list's own
     * coordinates.
     */
    private static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idleFor(100);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, a short tap rather than a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(100);
    }

    /** The loading screen's AsyncTask runs on a real background thread; wait for the screen it starts. */
    private static Intent waitForStart(Activity activity) throws InterruptedException {
        // Tries up to 300 times at 50 ms of real time each, about 15 s, before giving up.
        for (int i = 0; i < 300; i++) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(50);
            // Frames must run too: a pending layout pass holds back the task's result message.
            idleFor(50);
        }
        throw new AssertionError("nothing started");
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward by millis and runs whatever falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
