/*
 * Robolectric tests of the duplicate file finder. Files are written to emulated external storage,
 * the screen is bound to DuplicateFileService, groups of identical content are shown, only checked
 * copies are deleted, and the freed size appears on the result screen. bindableService builds the
 * service and registers its binder with the shadow application, so the screen's bind connects to
 * that instance. AsyncTasks are either run inline or collected and run by hand, which puts each
 * scan's timing under the test's control. Service starts are recorded, not delivered, so the test
 * passes the clean intent to onStartCommand itself.
 */
package com.belvevo.powercleaner.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.activity.DuplicateActivity;
import com.belvevo.powercleaner.booster.activity.DuplicateResultActivity;
import com.belvevo.powercleaner.booster.adapter.DuplicateAdapter;
import com.belvevo.powercleaner.booster.dialog.ForceFinishDialog;
import com.belvevo.powercleaner.booster.object.AppScanItem;
import com.belvevo.powercleaner.booster.object.CleanFileGroup;
import com.belvevo.powercleaner.booster.service.DuplicateFileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Duplicate files: scan from the grid's files tile, choose copies, delete them, see the freed size. */
@RunWith(RobolectricTestRunner.class)
public class DuplicateJobTest {

    /**
     * Writes length copies of one ASCII character, so the file is length bytes long, and two files
     * with the same fill and length have identical bytes.
     */
    private static File write(File dir, String name, char fill, int length) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        char[] content = new char[length];
        Arrays.fill(content, fill);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new String(content).getBytes("US-ASCII"));
        }
        return file;
    }

    /**
     * The scan items carry each file's absolute path in their package name field, so a group is
     * compared as a set of paths.
     */
    private static Set<String> paths(CleanFileGroup group) {
        Set<String> paths = new HashSet<>();
        for (AppScanItem item : group.getAppScans()) {
            paths.add(item.getPackageName());
        }
        return paths;
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.text_view_toolbar_title)).getText().toString();
    }

    /** The service, bound the way the system would deliver it. */
    private static DuplicateFileService bindableService() {
        Application app = RuntimeEnvironment.getApplication();
        DuplicateFileService service = Robolectric.buildService(DuplicateFileService.class).create().get();
        // Maps the service's component to its own binder, so a bindService call for this class
        // connects to this instance instead of creating another.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DuplicateFileService.class), service.onBind(null));
        return service;
    }

    @Test
    public void scanShowsDuplicateGroupsAndDeletesOnlyCheckedCopies() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File a1 = write(new File(root, "Download"), "a.txt", 'a', 3000);
        File a2 = write(new File(root, "Download"), "a_copy.txt", 'a', 3000);
        // b.txt matches the a files in size but not in content, and the c pair sits in a nested
        // folder. The scan must therefore compare content and walk into subfolders.
        File unique = write(new File(root, "Download"), "b.txt", 'b', 3000);
        File c1 = write(new File(root, "Pictures/old"), "c.txt", 'c', 500);
        File c2 = write(new File(root, "Pictures/old"), "c_copy.txt", 'c', 500);

        Application app = RuntimeEnvironment.getApplication();
        DuplicateFileService service = bindableService();
        Activity main = Launcher.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These are the connections bound before the duplicate screen opens, and the end of the
        // test checks that the screen leaves exactly these.
        List<ServiceConnection> bound = new ArrayList<>(shadowOf(app).getBoundServiceConnections());
        ActivityController<DuplicateActivity> controller = Robolectric.buildActivity(DuplicateActivity.class,
                Launcher.tap(main, Launcher.GRID_TAB, R.id.re_files)).setup();
        Launcher.idle();
        DuplicateActivity screen = controller.get();
        assertEquals("Duplicate Files", title(screen));

        RecyclerView list = screen.findViewById(R.id.recycler_view);
        DuplicateAdapter adapter = (DuplicateAdapter) list.getAdapter();
        // A null adapter here means the scan did not finish with any groups.
        assertNotNull("scan did not finish with groups", adapter);
        @SuppressWarnings("unchecked")
        List<CleanFileGroup> groups = (List<CleanFileGroup>) adapter.getParentItemList();
        Set<Set<String>> found = new HashSet<>();
        for (CleanFileGroup group : groups) {
            found.add(paths(group));
        }
        Set<Set<String>> expected = new HashSet<>(Arrays.asList(
                new HashSet<>(Arrays.asList(a1.getAbsolutePath(), a2.getAbsolutePath())),
                new HashSet<>(Arrays.asList(c1.getAbsolutePath(), c2.getAbsolutePath()))));
        assertEquals(expected, found);

        // Every copy but the last of a group starts checked; the user unchecks the "a" group's copy.
        int aGroup = paths(groups.get(0)).contains(a1.getAbsolutePath()) ? 0 : 1;
        // Each group's header takes one position and its children follow it. If the a group comes
        // first, its first copy is at position 1. If it comes second, the count skips the c
        // header, its two copies and the a header, giving 1 + 2 + 1 = 4.
        int aRow = aGroup == 0 ? 1 : 1 + 2 + 1;
        list.findViewHolderForAdapterPosition(aRow).itemView
                .findViewById(R.id.layout_check_duplicate).performClick();
        Launcher.idle();
        // Both copies of the a group are now unchecked, so that group has nothing left to delete.
        assertFalse(groups.get(aGroup).getAppScans().get(0).isClean());
        // The c group's first copy is still checked, which makes it the one file expected to go.
        AppScanItem cChecked = groups.get(1 - aGroup).getAppScans().get(0);
        File deleted = new File(cChecked.getPackageName());

        screen.findViewById(R.id.btnDelete).performClick();
        Intent start;
        // Skips any other service starts until the one carrying the clean extra; the empty loop
        // body only advances the queue.
        while ((start = shadowOf(app).getNextStartedService()) != null
                && !start.hasExtra("clean_app_duplicates")) {
        }
        // Recorded starts are not run, so the intent is handed to the service by hand.
        service.onStartCommand(start, 0, 1);
        // Two seconds of main-looper time let the deletion finish and its follow-up posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(deleted.exists());
        assertTrue(a1.exists() && a2.exists() && unique.exists());
        // Exactly one file of the c pair remains.
        assertTrue(c1.exists() != c2.exists());

        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(DuplicateResultActivity.class.getName(), result.getComponent().getClassName());
        DuplicateResultActivity resultScreen = Launcher.open(result);
        assertEquals("Duplicate Files", title(resultScreen));
        // The freed size is the single 500-byte c copy.
        assertEquals(resultScreen.getString(R.string.released) + " 500 B",
                ((TextView) resultScreen.findViewById(R.id.txtfix_1)).getText().toString());
        // Closing the finished screen releases both of its connections to the service.
        controller.pause().stop().destroy();
        assertEquals(bound, shadowOf(app).getBoundServiceConnections());
    }

    /** A release of a few gigabytes keeps its two decimals, as the other size figures do. */
    @Test
    public void resultShowsGigabytesWithTheirDecimals() {
        // 1610612736 bytes is 1.5 × 1024³, so the unit steps are 1024 and the figure reads 1.5 GB.
        DuplicateResultActivity resultScreen = Launcher.open(new Intent(RuntimeEnvironment.getApplication(),
                DuplicateResultActivity.class).putExtra(DuplicateResultActivity.totalSizeExtra, 1610612736L));
        assertEquals(resultScreen.getString(R.string.released) + " 1.5 GB",
                ((TextView) resultScreen.findViewById(R.id.txtfix_1)).getText().toString());
    }

    /** The service reports its scan as running until it is done, so the screen starts no second one. */
    @Test
    public void serviceReportsScanningUntilTheScanIsDone() {
        // Tasks are queued instead of run, so the scan stays in progress until the test runs it.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        DuplicateFileService service = Robolectric.setupService(DuplicateFileService.class);
        service.startScan();
        assertTrue(service.isScanning());
        // Runs the scan's background work, and idling then runs its main-thread completion, after
        // which isScanning reads false.
        background.get(0).run();
        Launcher.idle();
        assertFalse(service.isScanning());
    }

    /**
     * Both files are 3000 bytes but have different fills, so equal size alone must not make a
     * group. With no duplicates found, the screen shows a ForceFinishDialog, and its OK button
     * finishes the screen.
     */
    @Test
    public void sameSizeButDifferentContentFindsNothingAndOkClosesTheScreen() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        write(new File(root, "Download"), "a.txt", 'a', 3000);
        write(new File(root, "Music"), "b.txt", 'b', 3000);
        bindableService();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        DuplicateActivity screen = Launcher.open(
                new Intent(RuntimeEnvironment.getApplication(), DuplicateActivity.class));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForceFinishDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(screen.isFinishing());
    }
}
