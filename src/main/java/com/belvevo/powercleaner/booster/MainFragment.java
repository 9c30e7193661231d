/*
 * Drives the app's home dashboard. On every resume it reads RAM use, combined internal and
 * external storage, and CPU temperature once, then animates three progress views from zero up to
 * those values, one step per timer tick. Each value gets its own Timer, whose task moves onto the
 * UI thread, raises its view by one and cancels its own Timer once the target is reached; onPause
 * cancels all three. onCreateView binds the views, requests home-screen shortcuts once below O,
 * schedules resets of the static AppUtils done-flags, and sends each tap to either a result screen
 * or a scan screen depending on those flags. Two preference files are used: prfs holds the
 * one-time shortcut flag, and "prefactivity" holds the temperature unit setting.
 */
package com.belvevo.powercleaner.booster;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.belvevo.powercleaner.booster.activity.BoostResultActvity;
import com.belvevo.powercleaner.booster.activity.CoolResultActivity;
import com.belvevo.powercleaner.booster.activity.JunkFileActivity;
import com.belvevo.powercleaner.booster.activity.LoadBoostActivity;
import com.belvevo.powercleaner.booster.activity.LoadCoolActivity;
import com.belvevo.powercleaner.booster.activity.LoadingJunkActivity;
import com.belvevo.powercleaner.booster.activity.ResutJunkActivity;
import com.belvevo.powercleaner.booster.activity.RomActivity;
import com.belvevo.powercleaner.booster.circleprogress.DonutProgress;
import com.belvevo.powercleaner.booster.constants.PrefKeys;
import com.belvevo.powercleaner.booster.model.StorageInfo;
import com.belvevo.powercleaner.booster.util.AppUtils;
import com.belvevo.powercleaner.booster.util.MemoryInfo;
import com.belvevo.powercleaner.booster.util.StorageStats;
import com.belvevo.powercleaner.booster.util.ThermalUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Relies on the lifecycle order onResume then onPause, because the three Timer fields stay null
 * until startProgressTimers runs from onResume.
 */
public class MainFragment extends Fragment {

    /**
     * Storage bar, animated up to the percentage of combined storage that is free rather than
     * used.
     */
    NumberProgressBar numberbar1;
    /**
     * Donut animated up to the percentage of RAM in use; txtcapacity31 shows the same figures as
     * used/total bytes.
     */
    DonutProgress dot_store;
    RelativeLayout dot_rom1;
    RelativeLayout dot_rom2;
    TextView txtcapacity31;
    TextView txtrom1;
    TextView txtrom2;
    ImageView imgclean;
    ImageView imgboost;
    ImageView imgcooler;
    ImageView imgrom12;
    ImageView imgrom13;
    TextView txtclean;
    TextView txtboost;
    TextView txtcooler;
    /**
     * Temperature bar, whose progress value is the CPU temperature in Celsius; only its suffix
     * depends on the tempformat preference.
     */
    NumberProgressBar numberbar2;
    private View rootView;
    /**
     * Runs the delayed flag resets posted in onCreateView.
     */
    private Handler handler = new Handler();
    /**
     * Each timer is replaced on every resume and is cancelled both by its own task when its bar is
     * full and again in onPause.
     */
    private Timer memoryTimer;
    private Timer storageTimer;
    private Timer temperatureTimer;
    /**
     * Preference file used only for the one-time shortcut flag.
     */
    private SharedPreferences prfs;
    /**
     * Reads a string from the "prefactivity" file, which is separate from prfs; a key that was
     * never written yields "0", which the temperature check treats like "Yes".
     */
    private String readPref(String key) {
        SharedPreferences pref = getActivity().getSharedPreferences("prefactivity", Context.MODE_PRIVATE);
        return pref.getString(key, "0");
    }
    /**
     * Each call builds three new Timers because a cancelled java.util.Timer cannot take new tasks.
     * onPause cancels them, and the next onResume call comes back here for fresh ones.
     */
    private void startProgressTimers() {
        memoryTimer = null;
        storageTimer = null;
        temperatureTimer = null;

        memoryTimer = new Timer();
        storageTimer = new Timer();
        temperatureTimer = new Timer();
        long totalMemory = MemoryInfo.getTotalMemory(getActivity());
        long availableMemory = MemoryInfo.getAvailableMemory(getActivity());
        long usedmemory = totalMemory - availableMemory;
        // Example: total 4 GB and available 1 GB give used 3 GB and percentmemory 75.0, so the
        // donut climbs from 0 to 75 at one step per 20 ms tick, about 1.5 s after the 50 ms delay.
        double percentmemory = (double) (totalMemory - availableMemory)/(double) totalMemory;
        percentmemory = percentmemory * 100;
        txtcapacity31.setText(StorageStats.formatBytes(usedmemory) + "/" + StorageStats.formatBytes(totalMemory));
        // Reset to zero so each resume replays the animation from the start.
        dot_store.setProgress(0);
        final double finalPercentmemory = percentmemory;
        memoryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the Timer's own thread, so view updates go through
                // runOnUiThread. A tick does nothing while getActivity() returns null.
                if ( getActivity() == null ) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The int cast truncates the target, so 75.9 stops the donut at 75; the
                        // check runs before the increment, so a target of 0 cancels on the first
                        // tick.
                        if (dot_store.getProgress() >= (int) finalPercentmemory) {
                            memoryTimer.cancel();
                        } else {
                            dot_store.setProgress(dot_store.getProgress() + 1);
                        }

                    }
                });
            }
        }, 50, 20);
        // When external stats are null, only internal storage is counted.
        StorageInfo externalInfo = StorageStats.getExternalStorageStats();
        long totalspace_new = 0;
        long usespace_new = 0;
        double percentRomAvailable = 0;
        StorageInfo internalInfo = StorageStats.getInternalStorageStats(getActivity());
        // Example: internal 64 GB with 16 GB free plus external 32 GB with 8 GB free gives 72 GB
        // used of 96 GB, so the bar targets (96 - 72) / 96 x 100 = 25, the free share.
        if (externalInfo != null) {
            usespace_new = (internalInfo.totalBytes - internalInfo.availableBytes) + (externalInfo.totalBytes - externalInfo.availableBytes);
            totalspace_new = internalInfo.totalBytes + externalInfo.totalBytes;
        } else {
            totalspace_new = internalInfo.totalBytes ;
            usespace_new = internalInfo.totalBytes - internalInfo.availableBytes ;
        }
        percentRomAvailable = (double) (totalspace_new - usespace_new)/(double) totalspace_new;
        percentRomAvailable = percentRomAvailable * 100;
        numberbar1.setProgress(0);
        final double finalPercentRomAvailable = percentRomAvailable;
        storageTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if ( getActivity() == null ) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same truncating stop rule as the memory donut.
                        if (numberbar1.getProgress() >= (int) finalPercentRomAvailable) {
                            storageTimer.cancel();
                        } else {
                            numberbar1.setProgress(numberbar1.getProgress() + 1);
                        }

                    }
                });
            }
        }, 50, 20);
        float fCpuTemp = 0;
        double percentbarcooler = 0;
        //Get the temperature of the cpu thermal zone
        Process process = null;
        // The file holds millidegrees, for example 45000, which becomes 45.0 °C. Any failure, such
        // as an unreadable file or a null line reaching parseFloat, is caught and leaves fCpuTemp
        // at 0.
        try {
            String command = "cat sys/class/thermal/thermal_zone0/temp";  // set process output command
            process = Runtime.getRuntime().exec(command);                 // run process command
            process.waitFor();                                            // wait for process to finish
            // create string reader on result
            BufferedReader readerCpuTemp = new BufferedReader(new InputStreamReader(             process.getInputStream() ) );
            fCpuTemp = Float.parseFloat(readerCpuTemp.readLine());        // read string from reader
            fCpuTemp = fCpuTemp / 1000;                                   // divide 1000 to get proper cpu temperature in Celsius
        }
        catch (Exception e) { e.printStackTrace(); }
        // Destroying the process also closes its streams.
        finally { if (process != null) process.destroy(); }
        // On O and later a ThermalUtil reading is appended to temperatures, and the rounded
        // average of every reading in the list replaces the value read from the thermal file. The
        // list is never empty at this point because of the add just before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            temperatures.add(Float.valueOf(ThermalUtil.readTemperature()));
            AppUtils.ensureDecimal(getAverageTemperature() + "°C");
            fCpuTemp = getAverageTemperature();
        }

        // The temperature itself becomes the bar target, for example 42.3 for 42.3 °C.
        percentbarcooler = fCpuTemp;
        numberbar2.setProgress(0);
        // The Celsius suffix is used when tempformat is "Yes" in any case, or unset; any other
        // value shows "%". In both cases the progress value is the same Celsius figure.
        if(readPref("tempformat").equalsIgnoreCase("Yes") || readPref("tempformat").equalsIgnoreCase("0")) {
            numberbar2.setSuffix("°C");
        }
        else
        {
            numberbar2.setSuffix("%");
        }
        final double finalPercentbarcooler = percentbarcooler;
        temperatureTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if ( getActivity() == null ) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the other two bars, this target is not truncated. With 42.3 the
                        // bar passes 42 (because 42 < 42.3) and stops at 43, so fractional
                        // temperatures end one step above their whole part.
                        if (numberbar2.getProgress() >= finalPercentbarcooler) {
                            temperatureTimer.cancel();
                        } else {

                            numberbar2.setProgress(numberbar2.getProgress() + 1);
                        }
                    }
                });
            }
        }, 50, 20);
    }
    /**
     * Asks the launcher, through the INSTALL_SHORTCUT broadcast, for a home-screen icon; the inner
     * shortcutIntent is what the icon launches, here LoadCoolActivity.
     */
    private void createCoolerShortcut()  //CREATE COOLERBOOSTER SHORTCUT
    {
        Intent shortcutIntent = new Intent(getContext(),LoadCoolActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,  "Cooler+");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getContext(),
                        R.drawable.ic_cooler));

        addIntent
                .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // Asks the launcher not to add a second icon when one with the same target already exists.
        addIntent.putExtra("duplicate", false);
        getActivity().sendBroadcast(addIntent);
    }
    /**
     * Same broadcast as createCoolerShortcut, but this icon opens MyMainActivity and uses the
     * launcher icon.
     */
    private void createAppShortcut()  //CREATE APP SHORTCUT
    {
        Intent shortcutIntent = new Intent(getContext(),MyMainActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "5S Cleaner");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getContext(),
                        R.mipmap.ic_launcher));

        addIntent
                .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra("duplicate", false);
        getActivity().sendBroadcast(addIntent);
    }
    /**
     * This list is recreated in onCreateView, so the average covers only readings taken since the
     * view was last inflated.
     */
    ArrayList<Float> temperatures;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_fragment, container, false);
        // prfs must be assigned before createShortcutsOnce below reads it.
        prfs = getContext().getSharedPreferences(PrefKeys.cleanSettingKey, Context.MODE_PRIVATE);
        dot_store = (DonutProgress) rootView.findViewById(R.id.dot_store);
        numberbar1 = (NumberProgressBar) rootView.findViewById(R.id.numberbar1);
        numberbar2 = (NumberProgressBar) rootView.findViewById(R.id.numberbar2);
        txtcapacity31 = (TextView) rootView.findViewById(R.id.txtcapacity31);
        imgclean = (ImageView) rootView.findViewById(R.id.imgclean);
        imgboost = (ImageView) rootView.findViewById(R.id.imgboost);
        imgcooler = (ImageView) rootView.findViewById(R.id.imgcooler);
        txtclean = (TextView) rootView.findViewById(R.id.txtclean);
        txtboost = (TextView) rootView.findViewById(R.id.txtboost);
        txtcooler = (TextView) rootView.findViewById(R.id.txtcooler);
        dot_rom1 = (RelativeLayout) rootView.findViewById(R.id.dot_rom1);
        dot_rom2 = (RelativeLayout) rootView.findViewById(R.id.dot_rom2);
        txtrom1 = (TextView) rootView.findViewById(R.id.txtrom1);
        txtrom2 = (TextView) rootView.findViewById(R.id.txtrom2);
        imgrom12 = (ImageView) rootView.findViewById(R.id.imgrom12);
        imgrom13 = (ImageView) rootView.findViewById(R.id.imgrom13);
        temperatures = new ArrayList<>();

                    // Shortcut requests are made only on versions below O.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            createShortcutsOnce();
        }
        // reset the "recently done" flags after a while
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 300000 ms (5 minutes) after this view was inflated, regardless of when the
                // flag was set. Each onCreateView posts another set of resets.
                AppUtils.junkCleaned = false;
            }
        }, 300000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 180000 ms, that is 3 minutes after inflation.
                AppUtils.phoneBoosted = false;
            }
        }, 180000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 200000 ms, that is 3 minutes 20 seconds after inflation.
                AppUtils.cpuCooled = false;
            }
        }, 200000);
        // The image and its label share one routing rule, so a change to one listener has to be
        // copied to the other.
        imgclean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While junkCleaned is set, the junk result opens directly. Otherwise O and later
                // use LoadingJunkActivity and older versions use JunkFileActivity.
                if (AppUtils.junkCleaned) {
                    startActivity(new Intent(getActivity(), ResutJunkActivity.class));
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startActivity(new Intent(getActivity(), LoadingJunkActivity.class));
                    } else
                        startActivity(new Intent(getActivity(), JunkFileActivity.class));
                }
            }
        });
            txtclean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.junkCleaned) {
                        startActivity(new Intent(getActivity(), ResutJunkActivity.class));
                    } else {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startActivity(new Intent(getActivity(), LoadingJunkActivity.class));
                        } else
                            startActivity(new Intent(getActivity(), JunkFileActivity.class));
                    }
                }
            });

        // Boost tap opens the result screen while phoneBoosted is set, otherwise the loading
        // screen.
        imgboost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.phoneBoosted) {
                    startActivity(new Intent(getActivity(), BoostResultActvity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoadBoostActivity.class));
                    // Called right after startActivity so the slide animation applies to that
                    // transition.
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
        txtboost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.phoneBoosted) {
                    startActivity(new Intent(getActivity(), BoostResultActvity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoadBoostActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }

            }
        });

        imgcooler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cooler tap opens the result screen while cpuCooled is set, otherwise the loading
                // screen.
                if (AppUtils.cpuCooled) {
                    startActivity(new Intent(getActivity(), CoolResultActivity.class));
                } else
                    startActivity(new Intent(getActivity(), LoadCoolActivity.class));
            }
        });
        txtcooler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.cpuCooled) {
                    startActivity(new Intent(getActivity(), CoolResultActivity.class));
                } else
                    startActivity(new Intent(getActivity(), LoadCoolActivity.class));

            }
        });
        // numberbar1, dot_rom1, txtrom1 and imgrom12 each open RomActivity with no flag check.
        numberbar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RomActivity.class));
            }
        });
        dot_rom1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RomActivity.class));
            }
        });

        txtrom1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RomActivity.class));
            }
        });
        imgrom12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RomActivity.class));
            }
        });
        // dot_rom2, txtrom2 and imgrom13 follow the same cpuCooled rule as the cooler button.
        dot_rom2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.cpuCooled) {
                    startActivity(new Intent(getActivity(), CoolResultActivity.class));
                } else
                    startActivity(new Intent(getActivity(), LoadCoolActivity.class));
            }
        });
        txtrom2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.cpuCooled) {
                    startActivity(new Intent(getActivity(), CoolResultActivity.class));
                } else
                    startActivity(new Intent(getActivity(), LoadCoolActivity.class));
            }
        });

        imgrom13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.cpuCooled) {
                    startActivity(new Intent(getActivity(), CoolResultActivity.class));
                } else
                    startActivity(new Intent(getActivity(), LoadCoolActivity.class));
            }
        });

        return rootView;
    }

    public void createShortcutsOnce() {
        if (!prfs.getBoolean(PrefKeys.createShortCutKey, false)) {
            // The flag is written synchronously with commit before the broadcasts are sent, so
            // later calls skip them whatever the launcher did with the requests.
            prfs.edit().putBoolean(PrefKeys.createShortCutKey, true).commit();
            createCoolerShortcut();
            createAppShortcut();
        }
    }

    /**
     * Averages every reading taken since inflation, rounded to one decimal: 41.0 and 43.5 sum to
     * 84.5, the mean is 42.25, times 10 gives 422.5, Math.round gives 423, and dividing by 10
     * gives 42.3. An empty list gives 0/0 = NaN, which Math.round turns into 0, so the result is
     * 0.0.
     */
    public float getAverageTemperature() {
        float sum = 0;
        for (Float temperature : temperatures) {
            sum += temperature;
        }
        // Math.round returns an int, and the float cast comes before the division by 10, so the
        // result keeps one decimal instead of being cut by integer division.
        return (float) Math.round((sum / temperatures.size()) * 10) / 10;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Recreates all three timers and recomputes their targets, so every return to the screen
        // restarts the animations from zero with fresh readings.
        startProgressTimers();


    }

    @Override
    public void onPause() {
        // All three timers are cancelled before super.onPause so no queued ticks touch the views
        // afterwards.
        memoryTimer.cancel();
        storageTimer.cancel();
        temperatureTimer.cancel();
        super.onPause();
    }


}
