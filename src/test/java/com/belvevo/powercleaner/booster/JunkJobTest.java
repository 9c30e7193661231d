/*
 * Robolectric tests across the junk-clean flow. Two tests follow visible routes: the junk tile's
 * loading animation through to ResutJunkActivity, and AdvancedCacheService's accessibility-driven
 * clean, whose result carries the summed size of the apps handed to it. Smaller tests cover
 * parceling an AppScanItem that has an icon, exact-package white-list matching, and a home press
 * that stops the service without a result. The long test seeds external storage and one package's
 * cache, then binds in-process instances of the three clean services. It runs JunkFileActivity's
 * scan into ScanningJunkFileActivity and unchecks one apk. It then checks that cleaning deletes
 * only what is checked, reports that size, and releases every binding on destroy.
 */
package com.belvevo.powercleaner.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.belvevo.powercleaner.booster.activity.JunkFileActivity;
import com.belvevo.powercleaner.booster.activity.LoadingJunkActivity;
import com.belvevo.powercleaner.booster.activity.ResutJunkActivity;
import com.belvevo.powercleaner.booster.activity.ScanningJunkFileActivity;
import com.belvevo.powercleaner.booster.database.WhiteListDatabaseHelper;
import com.belvevo.powercleaner.booster.object.AppScanItem;
import com.belvevo.powercleaner.booster.object.CleanKindGroup;
import com.belvevo.powercleaner.booster.object.WhiteListItem;
import com.belvevo.powercleaner.booster.service.AdvancedCacheService;
import com.belvevo.powercleaner.booster.service.CleanerApkService;
import com.belvevo.powercleaner.booster.service.CleanerCacheService;
import com.belvevo.powercleaner.booster.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Junk clean: from the grid's junk tile to the result; and the scan, choose and clean steps. */
@RunWith(RobolectricTestRunner.class)
public class JunkJobTest {

    @Test
    public void junkTileRunsTheScanAnimationToTheResult() throws Exception {
        // A static flag shared with the app's screens, reset so this run does not depend on
        // earlier tests.
        AppUtils.junkCleaned = false;
        Activity main = Launcher.start();
        Intent loading = Launcher.tap(main, Launcher.GRID_TAB, R.id.re_junkfile);
        assertEquals(LoadingJunkActivity.class.getName(), loading.getComponent().getClassName());

        LoadingJunkActivity screen = Launcher.open(loading);
        Intent result = null;
        // A wall-clock limit of 60 s. Each pass sleeps 200 ms of real time so work on other
        // threads can progress, then advances the looper by 1 s. The loop ends when a start is
        // seen or the minute runs out.
        long deadline = System.currentTimeMillis() + 60000;
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            result = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(ResutJunkActivity.class.getName(), result.getComponent().getClassName());
        Launcher.open(result);
    }

    /** The powerful clean walks each app's details through the accessibility service, then shows what it cleaned. */
    @Test
    public void powerfulCleanHandsTheSizeItCleanedToTheResult() {
        Application app = RuntimeEnvironment.getApplication();
        AdvancedCacheService service = Robolectric.setupService(AdvancedCacheService.class);
        Activity host = Launcher.start();
        // Two apps with 9216 and 30720 bytes to clean; the result must carry their sum.
        service.startCleaning(new ArrayList<>(Arrays.asList(
                new AppScanItem("com.example.a", 9216L), new AppScanItem("com.example.b", 30720L))), host);
        // The overlay is added with the window type that Android 8 and later allow an app.
        ShadowWindowManagerImpl windows = Shadow.extract(AdvancedCacheService.windowManager);
        // The most recently added window view is taken as the service's overlay.
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);
        // One accessibility broadcast per app, two in all, moves the clean through each app's
        // step.
        for (int step = 0; step < 2; step++) {
            app.sendBroadcast(new Intent("BROADCAST_ACCESSIBILITY"));
            Launcher.idle();
        }
        // Destroying the service is what makes the host start the result screen, as the next line
        // checks.
        service.onDestroy();
        Intent result = shadowOf(host).getNextStartedActivity();
        assertEquals(ResutJunkActivity.class.getName(), result.getComponent().getClassName());
        // 9216 + 30720 = 39936; the default of -1 would show the extra was missing.
        assertEquals(9216 + 30720, result.getLongExtra(ResutJunkActivity.totalSizeExtra, -1));
    }

    /** A scan item whose icon is set still goes into an intent, as the system parcels it. */
    @Test
    public void scanItemWithItsIconTravelsInAnIntent() {
        AppScanItem item = new AppScanItem("com.example.app", 9216L);
        // ColorDrawable is not Serializable, so a round trip that succeeds shows the icon does not
        // block the item from being serialized.
        item.setIcon(new ColorDrawable());
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("clean_app_cache", item).writeToParcel(parcel, 0);
        // Rewinds the parcel so it is read back from its start.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        assertEquals(9216L, ((AppScanItem) copy.getSerializableExtra("clean_app_cache")).getCleanSize());
    }

    /** The white list keeps an app's cache only for that exact package. */
    @Test
    public void whiteListMatchesTheExactPackageOnly() {
        WhiteListDatabaseHelper whiteList = new WhiteListDatabaseHelper(RuntimeEnvironment.getApplication());
        whiteList.addWhiteList(new WhiteListItem("com.example.app"));
        assertTrue(whiteList.isWhiteListed("com.example.app"));
        // "com.example" is a prefix of the listed package, yet it does not match.
        assertFalse(whiteList.isWhiteListed("com.example"));
    }

    /** Pressing home during the powerful clean ends the run: the service stops and no result is shown. */
    @Test
    public void homePressDuringPowerfulCleanEndsTheRun() {
        Application app = RuntimeEnvironment.getApplication();
        AdvancedCacheService service = Robolectric.setupService(AdvancedCacheService.class);
        Activity host = Launcher.start();
        service.startCleaning(new ArrayList<>(Arrays.asList(new AppScanItem("com.example.a", 9216L))), host);
        // The "reason" extra "homekey" marks this close-system-dialogs broadcast as a home press.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Launcher.idle();
        // isStoppedBySelf is true only if the service called stopSelf, and the static
        // shouldShowResult being false means no result screen will follow.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(AdvancedCacheService.shouldShowResult);
    }

    /**
     * Creates any missing parent folders and fills the file with length zero bytes, so its size
     * equals length.
     */
    private static File write(File dir, String name, int length) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
        return file;
    }

    /**
     * Builds and creates the service, then registers its binder for bindService calls that target
     * this class. Bindings made by the screens then reach this instance, which is returned so the
     * test can call it directly.
     */
    private static <T extends Service> T bindable(Application app, Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, type), new ComponentName(app, type), service.onBind(null));
        return service;
    }

    /** Runs the main looper until a service is started with this extra, as the system would deliver it. */
    private static Intent started(Application app, String extra) {
        for (int task = 0; task < 1000; task++) {
            Intent start;
            while ((start = shadowOf(app).getNextStartedService()) != null) {
                if (start.hasExtra(extra)) return start;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        throw new AssertionError("no service started with " + extra);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // the row is scrolled into view and the looper idled first.
        list.scrollToPosition(position);
        Launcher.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * For apk and folder items getPackageName holds a file path, and for cache items it holds the
     * package name, as the asserts that compare the groups show.
     */
    private static Set<String> paths(CleanKindGroup group) {
        Set<String> paths = new HashSet<>();
        for (AppScanItem item : group.getAppScans()) paths.add(item.getPackageName());
        return paths;
    }

    @Test
    public void scanFindsJunkAndCleanRemovesOnlyWhatIsChecked() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Two apks and one text file in Download, plus two empty folders, one of them inside
        // Music. Music is not empty because EmptyB sits in it.
        File oldApk = write(new File(root, "Download"), "old.apk", 1000);
        File keptApk = write(new File(root, "Download"), "game.apk", 3000);
        File note = write(new File(root, "Download"), "note.txt", 500);
        File emptyA = new File(root, "EmptyA");
        File emptyB = new File(root, "Music/EmptyB");
        emptyA.mkdirs();
        emptyB.mkdirs();

        Application app = RuntimeEnvironment.getApplication();
        // An installed package whose storage stats report 4096 cache bytes on the default volume
        // for the current user, which makes it the only cache finding.
        PackageInfo cachy = new PackageInfo();
        cachy.packageName = "com.example.cachy";
        cachy.applicationInfo = new ApplicationInfo();
        cachy.applicationInfo.packageName = cachy.packageName;
        shadowOf(app.getPackageManager()).installPackage(cachy);
        StorageStats stats = new StorageStats();
        stats.cacheBytes = 4096;
        shadowOf(app.getSystemService(StorageStatsManager.class)).addStorageStats(
                StorageManager.UUID_DEFAULT, cachy.packageName, Process.myUserHandle(), stats);

        // All three services are bound in-process before any screen opens, so the screens'
        // bindService calls reach these instances.
        CleanerApkService apkService = bindable(app, CleanerApkService.class);
        CleanerCacheService cacheService = bindable(app, CleanerCacheService.class);
        bindable(app, AdvancedCacheService.class);
        // AsyncTask work now runs inline on the calling thread, so the scan finishes while the
        // activity is opening.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // Below Android O the junk tile opens JunkFileActivity: the scan hands three groups on.
        JunkFileActivity scan = Launcher.open(new Intent(app, JunkFileActivity.class));
        Intent choose = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanningJunkFileActivity.class.getName(), choose.getComponent().getClassName());
        CleanKindGroup cacheGroup = (CleanKindGroup) choose.getSerializableExtra("clean_app_cache");
        CleanKindGroup apkGroup = (CleanKindGroup) choose.getSerializableExtra("clean_apk_files");
        CleanKindGroup folderGroup = (CleanKindGroup) choose.getSerializableExtra("clean_empty_folders");
        assertEquals(new HashSet<>(Arrays.asList(cachy.packageName)), paths(cacheGroup));
        assertEquals(4096, cacheGroup.getAppScans().get(0).getCleanSize());
        // note.txt is not an apk, so only the two apk paths are found.
        assertEquals(new HashSet<>(Arrays.asList(oldApk.getAbsolutePath(), keptApk.getAbsolutePath())), paths(apkGroup));
        assertEquals(new HashSet<>(Arrays.asList(emptyA.getAbsolutePath(), emptyB.getAbsolutePath())), paths(folderGroup));

        // The list shows: cache header, its app, folders header, one summary row, apk header, two apks.
        List<ServiceConnection> bound = new ArrayList<>(shadowOf(app).getBoundServiceConnections());
        ActivityController<ScanningJunkFileActivity> controller =
                Robolectric.buildActivity(ScanningJunkFileActivity.class, choose).setup();
        Launcher.idle();
        ScanningJunkFileActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(7, list.getAdapter().getItemCount());
        // Tapping the folders row lists the folders found; unchecking an apk keeps it.
        row(list, 3).performClick();
        Launcher.idle();
        // The dialog opened by the folders row lists one row per empty folder found, two here.
        RecyclerView folders = ShadowDialog.getLatestDialog().findViewById(R.id.empty_folders_recycler_view);
        assertEquals(2, folders.getAdapter().getItemCount());
        ShadowDialog.getLatestDialog().dismiss();
        // The apk group's order is not fixed, so the kept apk's index is looked up. Its row is 5
        // plus that index, after the five rows above it.
        int keptIndex = apkGroup.getAppScans().get(0).getPackageName().equals(keptApk.getAbsolutePath()) ? 0 : 1;
        row(list, 5 + keptIndex).findViewById(R.id.checkBoxApp).performClick();
        // Clicking the row's checkbox clears isClean on that same group item.
        assertFalse(apkGroup.getAppScans().get(keptIndex).isClean());

        screen.findViewById(R.id.btnClean).performClick();
        // Start requests are only recorded, so the cache and apk requests made by the clean button
        // are handed to the bound instances by hand.
        cacheService.onStartCommand(started(app, "clean_app_cache"), 0, 1);
        apkService.onStartCommand(started(app, "clean_apk_files"), 0, 1);
        // Two seconds of looper time let the services' results reach the screen, which then starts
        // the result activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(oldApk.exists() || emptyA.exists() || emptyB.exists());
        // Only checked junk is gone: the unchecked apk, the non-apk file and the emptied parent
        // folder Music all remain.
        assertTrue(keptApk.exists() && note.exists() && new File(root, "Music").exists());
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResutJunkActivity.class.getName(), result.getComponent().getClassName());
        // 4096 cache bytes plus the 1000-byte old.apk gives 5096; the unchecked 3000-byte apk is
        // not counted.
        assertEquals(4096 + 1000, result.getLongExtra(ResutJunkActivity.totalSizeExtra, -1));
        // Closing the finished screen releases every connection it made.
        controller.pause().stop().destroy();
        // Equal to the snapshot, so every connection the screen made was unbound when it was
        // destroyed.
        assertEquals(bound, shadowOf(app).getBoundServiceConnections());
    }
}
