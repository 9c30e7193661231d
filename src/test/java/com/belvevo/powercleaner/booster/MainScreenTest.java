/*
 * Drives the app through Launcher from a fresh start and checks what the main screen shows and
 * where each control leads. setUp fixes the inputs the home figures come from: memory info,
 * data-directory block counts and a camera flash. It also resets the static AppUtils flags. The
 * first test walks every tab target, then changes settings and relaunches. The second checks the
 * purchase signature check and that the app stays free. The third covers the dialogs a back press
 * can show.
 */
package com.belvevo.powercleaner.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.activity.AppManagerActivity;
import com.belvevo.powercleaner.booster.activity.CompassActivity;
import com.belvevo.powercleaner.booster.activity.DuplicateActivity;
import com.belvevo.powercleaner.booster.activity.FlashlightActivity;
import com.belvevo.powercleaner.booster.activity.LoadBoostActivity;
import com.belvevo.powercleaner.booster.activity.LoadCoolActivity;
import com.belvevo.powercleaner.booster.activity.LoadingJunkActivity;
import com.belvevo.powercleaner.booster.activity.LockActivity;
import com.belvevo.powercleaner.booster.activity.RomActivity;
import com.belvevo.powercleaner.booster.activity.SaverModeActivity;
import com.belvevo.powercleaner.booster.activity.SettingActivity;
import com.belvevo.powercleaner.booster.activity.SettingFastActivity;
import com.belvevo.powercleaner.booster.activity.SystemActivity;
import com.belvevo.powercleaner.booster.circleprogress.DonutProgress;
import com.belvevo.powercleaner.booster.util.AppUtils;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** Start and main screen: tabs, home figures, settings, and where every tile, button and drawer entry leads. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Context context;

    /**
     * Runs before each test; the AppUtils flags are static, so they are reset to false here and
     * each test starts with none of the three set.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppUtils.junkCleaned = false;
        AppUtils.phoneBoosted = false;
        AppUtils.cpuCooled = false;
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB and 1L << 30 is 1 GiB; the long literal keeps the shift from
        // overflowing, where the int 4 << 30 would wrap to 0.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The arguments are total, free and available block counts; free and available are equal,
        // so either reading gives the same share.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        // The shadow package manager reports a camera flash for the whole test, including when the
        // flashlight tile is tapped.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    @Test
    public void launcherShowsTabsFiguresAndOpensEveryScreen() throws Exception {
        Activity main = Launcher.start();
        // Three tabs match the HOME_TAB, GRID_TAB and USER_TAB indexes 0 to 2 that Launcher.tap
        // selects.
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        // 4 GB RAM with 1 GB available: 3 GB used, donut at 75; 250 of 1000 blocks free: storage bar at 25
        assertEquals("3.0 GB/4.0 GB", ((TextView) main.findViewById(R.id.txtcapacity31)).getText().toString());
        DonutProgress ram = main.findViewById(R.id.dot_store);
        NumberProgressBar storage = main.findViewById(R.id.numberbar1);
        // The bars animate toward their targets, so this polls up to 2000 times at 10 ms each,
        // about 20 s, idling the main looper so posted steps run. It stops once both have reached
        // their targets, and the exact asserts after it catch an overshoot or a timeout.
        for (int i = 0; i < 2000 && (ram.getProgress() < 75 || storage.getProgress() < 25); i++) {
            Thread.sleep(10);
            Launcher.idle();
        }
        assertEquals(75, ram.getProgress());
        assertEquals(25, storage.getProgress());
        // °C is the default unit; the check at the end of the test expects this suffix to change
        // once Fahrenheit is chosen.
        assertEquals("°C", ((NumberProgressBar) main.findViewById(R.id.numberbar2)).getSuffix());

        // Each row holds a tab index, a view id and the activity class the tap should start;
        // imgcooler and dot_rom2 both lead to the cooling screen, while dot_rom1 opens
        // RomActivity.
        Object[][] targets = {
                {Launcher.GRID_TAB, R.id.re_applock, LockActivity.class},
                {Launcher.GRID_TAB, R.id.re_systeminfo, SystemActivity.class},
                {Launcher.GRID_TAB, R.id.re_fastcharger, SettingFastActivity.class},
                {Launcher.GRID_TAB, R.id.re_batterysaver, SaverModeActivity.class},
                {Launcher.GRID_TAB, R.id.re_phoneboost, LoadBoostActivity.class},
                {Launcher.GRID_TAB, R.id.re_junkfile, LoadingJunkActivity.class},
                {Launcher.GRID_TAB, R.id.re_appmanager, AppManagerActivity.class},
                {Launcher.GRID_TAB, R.id.re_files, DuplicateActivity.class},
                {Launcher.GRID_TAB, R.id.re_cpucooler, LoadCoolActivity.class},
                {Launcher.GRID_TAB, R.id.re_compass, CompassActivity.class},
                {Launcher.GRID_TAB, R.id.re_flashlight, FlashlightActivity.class},
                {Launcher.HOME_TAB, R.id.imgclean, LoadingJunkActivity.class},
                {Launcher.HOME_TAB, R.id.imgboost, LoadBoostActivity.class},
                {Launcher.HOME_TAB, R.id.imgcooler, LoadCoolActivity.class},
                {Launcher.HOME_TAB, R.id.dot_rom1, RomActivity.class},
                {Launcher.HOME_TAB, R.id.dot_rom2, LoadCoolActivity.class},
                {Launcher.USER_TAB, R.id.nav_setting, SettingActivity.class},
        };
        for (Object[] target : targets) {
            // Launcher.tap pops the next started intent from the shadow's queue, so each tap
            // consumes its own intent; a tap that starts nothing returns null and fails on the
            // next line.
            Intent started = Launcher.tap(main, (Integer) target[0], (Integer) target[1]);
            assertEquals(((Class<?>) target[2]).getName(), started.getComponent().getClassName());
        }
        // The battery graph opens the system's power usage summary action rather than a screen of
        // the app.
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY,
                Launcher.tap(main, Launcher.GRID_TAB, R.id.re_batterygraph).getAction());
        // Update, rate and privacy each open a plain view intent; feedback below is wrapped in a
        // chooser instead.
        for (int entry : new int[] {R.id.nav_update, R.id.nav_rate, R.id.nav_privacy}) {
            assertEquals(Intent.ACTION_VIEW, Launcher.tap(main, Launcher.USER_TAB, entry).getAction());
        }
        assertEquals(Intent.ACTION_CHOOSER, Launcher.tap(main, Launcher.USER_TAB, R.id.nav_feedback).getAction());

        // Settings: Fahrenheit changes the unit home shows; the boost reminder switch turns that reminder off
        SettingActivity settings = Launcher.open(Launcher.tap(main, Launcher.USER_TAB, R.id.nav_setting));
        // Launcher.open really started the settings screen, so these taps reach its own views, not
        // main's.
        Launcher.tap(settings, R.id.radio_fahrenheit);
        Launcher.tap(settings, R.id.switch_boost);
        // The reminder switch stores "No" under boost1 in the prefactivity preferences; "0" is
        // only the fallback for a missing key and would fail this check.
        assertEquals("No", context.getSharedPreferences("prefactivity", 0).getString("boost1", "0"));
        // A second launch builds a new main activity that reads the stored unit; the test only
        // requires the suffix to differ from °C.
        Activity again = Launcher.start();
        assertNotEquals("°C", ((NumberProgressBar) again.findViewById(R.id.numberbar2)).getSuffix());
    }

    @Test
    public void purchaseNeedsAGenuineSignatureAndBillingKeepsTheAppFree() throws Exception {
        // The RSA pair is made inside the test, so a matching public key and signature exist
        // without any fixed key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The public key is passed as its encoded bytes in Base64 without line breaks.
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        // The signed data is JSON whose productId is ITEM_SKU.
        String data = "{\"productId\":\"" + MyMainActivity.ITEM_SKU + "\"}";
        // SHA1withRSA covers the exact bytes of data, so any change to them, such as the extra
        // space in the second check, must fail verification.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        assertTrue(MyMainActivity.verifyPurchase(publicKey, data, signature));
        assertFalse(MyMainActivity.verifyPurchase(publicKey, data.replace("}", " }"), signature));
        // A string that is not a Base64 signature must make verifyPurchase return false rather
        // than throw.
        assertFalse(MyMainActivity.verifyPurchase(publicKey, data, "not a signature"));

        // AlertDialogCreate shows the purchase dialog; pressing its positive button must leave the
        // status at "free" and raise no toast.
        MyMainActivity main = (MyMainActivity) Launcher.start();
        main.AlertDialogCreate();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        assertEquals("free", AppUtils.getStatus(main));
        assertNull(ShadowToast.getTextOfLatestToast());

        // still free: the ads menu item stays and its dialog hides the native ad that never fills
        MenuItem ads = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.context_menu);
        assertTrue(ads.isVisible());
        main.onOptionsItemSelected(ads);
        Launcher.idle();
        // The latest dialog is the one the ads item just opened, and its my_template view must be
        // GONE.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.my_template).getVisibility());
    }

    @Test
    public void backShowsPromoForAnUninstalledAppElseTheRatePromptOnce() throws Exception {
        // Writes a database file into the app's files directory with one promo entry whose link is
        // com.example.promo, the package the test installs later.
        File database = new File(context.getFilesDir(), "firebase_database.json");
        try (FileWriter out = new FileWriter(database)) {
            out.write("{\"app7\": {\"item1\": {\"name\": \"Promo\", \"des\": \"An app\","
                    + " \"link\": \"com.example.promo\", \"number\": 58}}}");
        }
        Robolectric.setupContentProvider(PicassoProvider.class); // as the app's manifest declares it
        MyMainActivity main = (MyMainActivity) Launcher.start();
        // With that package not installed, back shows the promo dialog headed by the entry's name;
        // it is dismissed before the next step.
        main.onBackPressed();
        Dialog promo = ShadowDialog.getLatestDialog();
        assertEquals("Promo", ((TextView) promo.findViewById(R.id.ad_headline)).getText().toString());
        promo.dismiss();

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.promo";
        // Once the promo's package is installed, the second back press shows the rate prompt
        // instead of the promo.
        shadowOf(context.getPackageManager()).installPackage(installed);
        main.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        // Confirming the rate prompt finishes the activity.
        assertTrue(main.isFinishing());

        // On a new launch the prompt does not come back, so back finishes straight away.
        MyMainActivity next = (MyMainActivity) Launcher.start();
        next.onBackPressed();
        assertTrue(next.isFinishing());
    }
}
