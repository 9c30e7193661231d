/*
 * Robolectric test of the app manager screen, reached from the grid tile. install registers a
 * package with a "T-" label, the platform's default icon and a code size served by the shadow
 * StorageStatsManager. rows reads the visible rows back as "name size" strings and skips apps the
 * test did not install. assertIconsShown polls until the icons that load off the main thread
 * arrive. The test checks the default order by size, the name sort, the search filter and the
 * intent to the system's app details page.
 */
package com.belvevo.powercleaner.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.activity.AppManagerActivity;
import com.belvevo.powercleaner.booster.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** App manager: installed apps with sizes from the grid tile, sorted, filtered, opening app details. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerJobTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void install(String packageName, String label, long bytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The size lookup goes by this volume, so it must match the UUID passed to addStorageStats
        // below.
        info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        shadowOf(context.getPackageManager()).installPackage(info);
        // The platform's default app icon: an adaptive icon, not a BitmapDrawable.
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName,
                context.getPackageManager().getDefaultActivityIcon());
        // StorageStats has no public constructor, so it is built and its codeBytes field set by
        // reflection. That makes each fixture's whole size the given number of bytes.
        StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
        ReflectionHelpers.setField(stats, "codeBytes", bytes);
        shadowOf((StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE))
                .addStorageStats(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats);
    }

    /** "name size" of the rows shown for the apps this test installed, top to bottom. */
    private static List<String> rows(RecyclerView list) {
        Launcher.idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.txt_app_name)).getText().toString();
            // Only labels starting with "T-" count, which drops the apps the emulated device
            // already has.
            if (name.startsWith("T-")) {
                rows.add(name + " " + ((TextView) row.findViewById(R.id.txt_app_size)).getText());
            }
        }
        return rows;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_app_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Waits for Picasso to load every row's icon: its threads read it, batched 200 ms, the main thread sets it. */
    private static void assertIconsShown(RecyclerView list, String... names) throws InterruptedException {
        for (String name : names) {
            ImageView icon = row(list, name).findViewById(R.id.img_app_icon);
            // Up to 500 rounds of 10 ms real sleep plus 50 ms of main-looper time, about 5 s of
            // wall clock. The loader threads get real time to work, and the main thread runs the
            // tasks they queue.
            for (int wait = 0; wait < 500 && icon.getDrawable() == null; wait++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertNotNull("icon of " + name, icon.getDrawable());
        }
    }

    @Test
    public void listsAppsWithSizesAndIconsSortsFiltersAndOpensAppDetails() throws Exception {
        // Over 2^31 bytes: a size difference cut to int would sort it last.
        install("com.example.maps", "T-maps", 2800000000L);
        install("com.example.camera", "T-Camera", 300000);
        install("com.example.notes", "T-Notes", 100000);
        Activity main = Launcher.start();
        // From here on, AsyncTasks run inline on the calling thread, so the list has loaded by the
        // time the screen is open.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppManagerActivity screen = Launcher.open(Launcher.tap(main, Launcher.GRID_TAB, R.id.re_appmanager));
        RecyclerView list = screen.findViewById(R.id.recycler_app_list);

        String maps = "T-maps " + FileUtils.formatSize(2800000000L);
        String camera = "T-Camera " + FileUtils.formatSize(300000);
        String notes = "T-Notes " + FileUtils.formatSize(100000);
        // The default order is largest first: 2,800,000,000 > 300,000 > 100,000 bytes. Maps stays
        // first only if the size comparison does not overflow an int.
        assertEquals(Arrays.asList(maps, camera, notes), rows(list));
        assertIconsShown(list, "T-maps", "T-Camera", "T-Notes");

        screen.findViewById(R.id.radio_sort_name).performClick();
        // The name sort ignores case: C, m, N puts Camera, maps, Notes in that order. By raw code
        // points, lowercase "maps" would sort after "T-Notes".
        assertEquals(Arrays.asList(camera, maps, notes), rows(list));

        ((EditText) screen.findViewById(R.id.edit_search_app)).setText("t-N");
        // The query "t-N" matches "T-Notes" regardless of case and filters out the other two.
        assertEquals(Arrays.asList(notes), rows(list));

        ((EditText) screen.findViewById(R.id.edit_search_app)).setText("");
        // Clearing the query brings every row back before one row is looked up by name.
        Launcher.idle();
        row(list, "T-maps").performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details intent names the tapped app's package as a "package:" URI.
        assertEquals("package:com.example.maps", details.getDataString());
    }
}
