/*
 * Checks the storage screen reached from the home screen's storage bar: RomActivity reads StatFs
 * figures for the data directory, prints total, available and used sizes, animates a donut to the
 * used percentage and offers two tiles. ShadowStatFs supplies the figures, so every expected
 * string follows from them.
 */
package com.belvevo.powercleaner.booster.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.Launcher;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.circleprogress.DonutProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** Storage screen from the home screen's storage bar: the device's figures, the donut and the tiles. */
@RunWith(RobolectricTestRunner.class)
public class StorageJobTest {

    @Test
    public void storageShowsTheDeviceFiguresAndTilesOpenTheirScreens() throws Exception {
        // Internal storage of 1000 blocks of 4096 bytes, 250 of them available: 75 % used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        Activity main = Launcher.start();
        RomActivity rom = Launcher.open(Launcher.tap(main, Launcher.HOME_TAB, R.id.numberbar1));

        // With 4096-byte blocks the total of 4,096,000 bytes shows as 3.9 MB and the available
        // 1,024,000 bytes as 1000 KB; used is 3,072,000 bytes, total minus available, hence 2.9
        // MB, where total minus the 300 free blocks would give 2.7 MB.
        assertEquals(rom.getString(R.string.total) + " 3.9 MB", text(rom, R.id.total));
        assertEquals(rom.getString(R.string.available) + " 1000 KB", text(rom, R.id.available));
        assertEquals(rom.getString(R.string.used) + " 2.9 MB", text(rom, R.id.used));

        DonutProgress donut = rom.findViewById(R.id.dot_rom);
        // Real sleeps sit between idles so time-based steps can fire; the loop stops at 75 or
        // after 1000 rounds, and the extra pause after it lets a late step run, so going past 75
        // fails the assert.
        for (int i = 0; i < 1000 && donut.getProgress() < 75; i++) {
            Thread.sleep(20);
            Launcher.idle();
        }
        Thread.sleep(100);
        Launcher.idle();
        assertEquals(75, donut.getProgress());

        assertEquals(DuplicateActivity.class.getName(),
                Launcher.tap(rom, R.id.lout_settingcamera).getComponent().getClassName());
        assertEquals(AppManagerActivity.class.getName(),
                Launcher.tap(rom, R.id.lout_settingcamera2).getComponent().getClassName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
