/*
 * Shows the junk found by an earlier scan in three groups (app caches, empty folders, APK files)
 * in an expandable list, lets the user tick what to remove, then cleans in two stages. Ticking the
 * clean button runs the cache stage through CleanerCacheService. When that stage finishes, the APK
 * and empty-folder stage runs through CleanerApkService. When that ends, the activity opens
 * ResutJunkActivity with the byte total. Service callbacks update the shared progress and post
 * list changes to uiHandler, and EventBus events from the list rows change the selection. On
 * Android M and later, the cache stage can instead be passed to AdvancedCacheService, which is
 * bound in onResume and unbound in onPause.
 */
package com.belvevo.powercleaner.booster.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.adapter.ExpandableAdapter;
import com.belvevo.powercleaner.booster.constants.PrefKeys;
import com.belvevo.powercleaner.booster.database.WhiteListDatabaseHelper;
import com.belvevo.powercleaner.booster.clean.CleanSelectionUtils;
import com.belvevo.powercleaner.booster.dialog.AccessibilityGuideDialog;
import com.belvevo.powercleaner.booster.dialog.FolderDetailDialog;
import com.belvevo.powercleaner.booster.event.AddWhiteListEvent;
import com.belvevo.powercleaner.booster.event.AppScanCheckboxEvent;
import com.belvevo.powercleaner.booster.event.AppScanClickEvent;
import com.belvevo.powercleaner.booster.event.AppScanKindCheckboxEvent;
import com.belvevo.powercleaner.booster.object.AppScanItem;
import com.belvevo.powercleaner.booster.object.CleanKindGroup;
import com.belvevo.powercleaner.booster.object.WhiteListItem;
import com.belvevo.powercleaner.booster.service.AdvancedCacheService;
import com.belvevo.powercleaner.booster.service.CleanerApkService;
import com.belvevo.powercleaner.booster.service.CleanerCacheService;
import com.belvevo.powercleaner.booster.util.AppUtils;
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.fabric.sdk.android.Fabric;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import recycler.animators.item.base.RemoveItemAnimator;

/**
 * Receives both cleaner services' callbacks directly. Parent positions 0, 1 and 2 of the adapter
 * always mean the cache, empty-folder and APK groups, matching the order of scanGroups.
 */
@SuppressWarnings("Convert2Lambda")
public class ScanningJunkFileActivity extends AppCompatActivity implements
        CleanerApkService.CleanListener, CleanerCacheService.CacheCleanListener {

    /**
     * Every notify call on this adapter passes the parent index (0 cache, 1 empty folders, 2 APK)
     * and the child index within that group.
     */
    private ExpandableAdapter junkAdapter;

    /**
     * Holds the three groups in a fixed order. It is rebuilt with Arrays.asList after each change,
     * which gives a fixed-size list, so groups are never added or removed here.
     */
    private List<CleanKindGroup> scanGroups;

    /**
     * Each service field stays null until its connection reports onServiceConnected, and is
     * cleared again on disconnect.
     */
    private CleanerCacheService cacheService;
    private CleanerApkService apkService;
    private AdvancedCacheService advancedCacheService;
    private WhiteListDatabaseHelper whiteListManager;

    /**
     * Shared by the callbacks and the runnables they post, so the bar shows the value that was
     * last computed when the runnable runs.
     */
    private int progressPercent = 0;

    private RecyclerView recyclerView;

    /**
     * Forms the denominator of the cache share of the progress bar, so it must be filled before
     * the cache service reports any item.
     */
    private ArrayList<AppScanItem> selectedCacheItems;
    /**
     * Filled in onCacheCleanFinished with the ticked APK items, and used both as the denominator
     * of the second stage and for the final byte total.
     */
    private ArrayList<AppScanItem> selectedApkItems;

    private ProgressBar cleaningProgressBar;
    private TextView cleaningPercentText;

    /**
     * The constructor gives these groups empty defaults, and loadIntentData replaces them with the
     * scanned groups during onCreate.
     */
    private CleanKindGroup cacheGroup;

    private CleanKindGroup emptyFolderGroup;

    private CleanKindGroup apkGroup;

    private ArrayList<AppScanItem> cacheItems = new ArrayList<>();
    private ArrayList<AppScanItem> emptyFolderItems = new ArrayList<>();
    private ArrayList<AppScanItem> apkItems = new ArrayList<>();

    /**
     * A Handler with no Looper argument binds to the thread that constructs the activity, which is
     * the main thread, so posted list and progress updates run there.
     */
    private Handler uiHandler = new Handler();

    /**
     * The three flags record how far cleaning has got. onBackPressed and onDestroy read them to
     * decide which service to detach or unbind.
     */
    private boolean cacheCleanStarted = false;
    private boolean apkCleanStarted = false;
    private boolean apkCleanFinished = false;

    private Button cleanButton;
    /**
     * Number of rows each group currently shows in the flat list: the full item count when
     * expanded and 0 when collapsed. The event handlers use these counts to turn a flat adapter
     * position into an index within a group.
     */
    private int cacheCount;
    private int emptyFolderCount;
    private int apkCount;

    /**
     * Builds size-0, checked groups over the field lists, so every group field is non-null before
     * onCreate replaces them.
     */
    public ScanningJunkFileActivity() {
        cacheGroup = new CleanKindGroup(0L, true, cacheItems, CleanKindGroup.CACHE_APP_CLEAN);
        emptyFolderGroup = new CleanKindGroup(0L, true, emptyFolderItems, CleanKindGroup.EMPTY_FOLDER_CLEAN);
        apkGroup = new CleanKindGroup(0L, true, apkItems, CleanKindGroup.APK_APP_CLEAN);
    }

    /**
     * Raw empty-folder scans from the intent, kept apart from the display rows. This list is what
     * CleanerApkService receives and what the result total sums.
     */
    private ArrayList<AppScanItem> emptyFolderScans = new ArrayList<>();

    /**
     * On connect, registers this activity for progress callbacks and starts cleaning only if the
     * service is not already cleaning, so a repeated bind does not restart a running clean.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            CleanerCacheService.CacheBinder binder = (CleanerCacheService.CacheBinder) iBinder;
            cacheService = binder.getService();
            cacheService.setCleanListener(ScanningJunkFileActivity.this);
            if (!cacheService.isCleaning()) {
                cacheService.startClean();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService.setCleanListener(null);
            cacheService = null;
        }
    };

    /**
     * Same pattern as the cache connection. It connects only after onCacheCleanFinished binds it,
     * so APK cleaning always follows the cache stage.
     */
    private ServiceConnection apkConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            CleanerApkService.LocalBinder localBinder = (CleanerApkService.LocalBinder) iBinder;
            apkService = localBinder.getService();
            apkService.setCleanListener(ScanningJunkFileActivity.this);
            if (!apkService.isCleaning()) {
                apkService.startClean();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            apkService.setCleanListener(null);
            apkService = null;
        }
    };

    /**
     * Only stores the service reference. The service is started separately in onResume, and
     * requestPermissionAndClean uses this reference when it is non-null.
     */
    private ServiceConnection advancedConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            AdvancedCacheService.ServiceBinder binder = (AdvancedCacheService.ServiceBinder) iBinder;
            Log.d("ChooseJunkActivity", "bind service listener");
            advancedCacheService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            advancedCacheService = null;
        }
    };

    /**
     * Replaces the default title with the layout's own TextView and makes the navigation icon act
     * like the back key.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundColor(Color.parseColor("#f13333"));

        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        textView.setText(getResources().getString(R.string.junk_file));
    }

    /**
     * Must run before setupViews, which builds the adapter from scanGroups. All three extras are
     * expected: the empty-folder group is dereferenced at once to get its scans.
     */
    public void loadIntentData() {
        cacheGroup = (CleanKindGroup) getIntent()
                .getSerializableExtra("clean_app_cache");
        apkGroup = (CleanKindGroup) getIntent()
                .getSerializableExtra("clean_apk_files");
        emptyFolderGroup = (CleanKindGroup) getIntent()
                .getSerializableExtra("clean_empty_folders");

        // Keeps the raw scans before the group's list is replaced with display rows built from
        // them.
        emptyFolderScans = emptyFolderGroup.getAppScans();

        cacheItems = CleanSelectionUtils.loadAppIcons(getApplicationContext(), cacheGroup);
        emptyFolderItems = CleanSelectionUtils.buildEmptyFolderItems(getApplicationContext(), emptyFolderScans);
        apkItems = CleanSelectionUtils.loadAppIcons(getApplicationContext(), apkGroup);

        // The groups now carry the icon-loaded lists that the adapter and the selection helpers
        // work on.
        cacheGroup.setAppScans(cacheItems);
        apkGroup.setAppScans(apkItems);
        emptyFolderGroup.setAppScans(emptyFolderItems);

        scanGroups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);

        // Counts start at the full sizes, which treats every group as expanded.
        cacheCount = cacheItems.size();
        emptyFolderCount = emptyFolderItems.size();
        apkCount = apkItems.size();
    }

    /**
     * Nothing to do on start: the progress bar and button swap are already set up by
     * startCacheClean.
     */
    @Override
    public void onCleanStart(Context context) {

    }

    /**
     * Called by the cache service after each package is cleaned, with a running count as a string.
     * The count is clamped to the selected total and mapped onto 0–72%. For example, 3 of 10 gives
     * 0.3 × 100 × 0.72 = 21.6, which truncates to 21. If nothing was selected, the clamp gives 0,
     * 0f/0 is NaN, and the cast yields 0.
     */
    @Override
    public void onItemCleaned(Context context, String packageName, String cleanedCount) {

        // Integer.parseInt throws NumberFormatException if the service sends a non-numeric count.
        cleanedItemCount = Integer.parseInt(cleanedCount);
        if (cleanedItemCount > selectedCacheItems.size()) {
            cleanedItemCount = selectedCacheItems.size();
        }

        // cache cleaning fills the first 72% of the progress bar
        progressPercent = (int) (((float) cleanedItemCount / selectedCacheItems.size()) * 100 * 0.72);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                CleanSelectionUtils.showProgress(progressPercent, cleaningProgressBar,
                        cleaningPercentText);
                // The index found in cacheItems is then used on the group's list, so both lists
                // must hold the same packages in the same order. Only the first match is removed.
                for (int i = 0; i < cacheItems.size(); i++) {
                    if (cacheItems.get(i).getPackageName().equals(packageName)) {
                        cacheGroup.getAppScans().remove(i);
                        scanGroups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
                        junkAdapter.notifyChildItemRemoved(0, i);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Second-stage callback from the APK service. The denominator counts ticked APKs plus every
     * raw empty-folder scan, and the result is mapped onto 72–100%. For example, 5 of 20 gives
     * 0.25 × 100 × 0.28 = 7, so the bar shows 79.
     */
    @Override
    public void onCleanItem(Context context, String packageName,
                            String cleanedCount, String type) {

        cleanedItemCount = Integer.parseInt(cleanedCount);
        int totalEmptyFolderAndApkCount = selectedApkItems.size() + emptyFolderScans.size();
        if (cleanedItemCount > totalEmptyFolderAndApkCount) {
            cleanedItemCount = totalEmptyFolderAndApkCount;
        }

        // apk and empty folder cleaning fills the remaining 28%
        progressPercent = (int) (((float) cleanedItemCount / totalEmptyFolderAndApkCount) * 100 * 0.28) + 72;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                CleanSelectionUtils.showProgress(progressPercent, cleaningProgressBar,
                        cleaningPercentText);
                // Only type "3" reports, the same code the APK group uses in the checkbox events,
                // remove a row from parent 2. Other types only move the bar.
                if (type.equals("3")) {
                    for (int i = 0; i < apkGroup.getAppScans().size(); i++) {
                        if (apkGroup.getAppScans().get(i).getPackageName().equals(packageName)) {
                            apkGroup.getAppScans().remove(i);
                            scanGroups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
                            junkAdapter.notifyChildItemRemoved(2, i);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Ends the second stage: forces the bar to 100, marks the APK stage finished so onBackPressed
     * stops detaching, and drops the empty-folder row if it was ticked. A second, delayed runnable
     * opens the result screen and closes this activity.
     */
    @Override
    public void onCleanDone(Context context, boolean successful) {
        progressPercent = 100;
        apkCleanFinished = true;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                CleanSelectionUtils.showProgress(progressPercent, cleaningProgressBar,
                        cleaningPercentText);
                // The empty-folder group is read through its first row, whose tick stands for all
                // folder scans. onCacheCleanFinished uses the same check to decide whether the
                // folders were sent for cleaning.
                if (emptyFolderItems.get(0).isClean()) {
                    emptyFolderGroup.getAppScans().remove(0);
                    scanGroups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
                    junkAdapter.notifyChildItemRemoved(1, 0);
                }
            }
        });
        // After a 1000 ms delay, the total sums only checked items from the three lists that were
        // handed to the services, and is passed as the result screen's size extra.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), ResutJunkActivity.class);
                long totalBytes = CleanSelectionUtils.sumCheckedCleanSize(selectedCacheItems)
                        + CleanSelectionUtils.sumCheckedCleanSize(selectedApkItems)
                        + CleanSelectionUtils.sumCheckedCleanSize(emptyFolderScans);
                intent.putExtra(ResutJunkActivity.totalSizeExtra, totalBytes);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    /**
     * Wires the list, buttons and progress views. It expects loadIntentData to have filled
     * scanGroups. If the groups hold nothing to clean, it goes straight to the result screen
     * instead.
     */
    public void setupViews() {

        whiteListManager = new WhiteListDatabaseHelper(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        junkAdapter = new ExpandableAdapter(this, scanGroups);
        junkAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onListItemExpanded(int position) {
                // Expanding a group restores its row count, so the position arithmetic in the
                // event handlers again includes that group's rows.
                if (position == 0) {
                    cacheCount = cacheItems.size();
                } else if (position == 1) {
                    emptyFolderCount = emptyFolderItems.size();
                } else if (position == 2) {
                    apkCount = apkItems.size();
                }
            }

            // A collapsed group's children take no rows, so its count drops to 0 and the rows of
            // later groups shift up by that amount.
            @Override
            public void onListItemCollapsed(int position) {
                if (position == 0) {
                    cacheCount = 0;
                } else if (position == 1) {
                    emptyFolderCount = 0;
                } else if (position == 2) {
                    apkCount = 0;
                }
            }
        });
        recyclerView.setAdapter(junkAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false));
        CleanSelectionUtils.bindScrollToButton(recyclerView, this);


        cleanButton = (Button) findViewById(R.id.btnClean);
        cleanButton.setOnClickListener(cleanListener);

        cleaningProgressBar = (ProgressBar) findViewById(R.id.progressBar_Cleaning);
        cleaningPercentText = (TextView) findViewById(R.id.percent_cleaning);

        // Fills the header sizes and the overall total once, from the groups as loaded.
        CleanSelectionUtils.updateSuggestedSize(this, scanGroups);
        CleanSelectionUtils.showTotalSize(this, cacheGroup, emptyFolderGroup, apkGroup);

        // The stronger accessibility-based clean is offered only on Android M and later, and only
        // when AppUtils.hasAccessibilityLabels reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppUtils.hasAccessibilityLabels(getApplicationContext())) {
                findViewById(R.id.btn_powerful_junk_clean).setVisibility(View.VISIBLE);
                ((Button)findViewById(R.id.btn_powerful_junk_clean)).setOnClickListener(powerfulCleanListener);
            }
        }

        // With nothing to clean, it sets AppUtils.junkCleaned and opens the result screen without
        // a size extra.
        if (CleanSelectionUtils.sumCleanSize(cacheGroup, emptyFolderGroup, apkGroup) == 0L) {
            AppUtils.junkCleaned = true;
            Intent intent = new Intent(getApplicationContext(), ResutJunkActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Nothing to do when cleaning stops, so the list and progress are left as they are.
     */
    @Override
    public void onCleanStopped(Context context) {

    }

    /**
     * Ends the cache stage. A posted runnable removes the cleaned rows from parent 0. The method
     * then collects the ticked APKs and starts the APK service, whose connection begins the second
     * stage.
     */
    @Override
    public void onCacheCleanFinished(Context context, boolean successful) {

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Equal sizes mean every cache row was selected. Removing index 0 until the list
                // is empty, and notifying child 0 each time, works because the next row shifts
                // into index 0.
                if (selectedCacheItems.size() == cacheItems.size()) {
                    while (cacheGroup.getAppScans().size() != 0) {
                        cacheGroup.getAppScans().remove(0);
                        junkAdapter.notifyChildItemRemoved(0, 0);
                    }
                } else {
                    // Otherwise each selected package removes its first matching row. The inner
                    // index is recomputed on every pass because earlier removals shift later rows.
                    for (AppScanItem itemInSelect : selectedCacheItems) {
                        for (int j = 0; j < cacheGroup.getAppScans().size(); j++) {
                            if (itemInSelect.getPackageName().equals(
                                    cacheGroup.getAppScans().get(j).getPackageName())) {
                                cacheGroup.getAppScans().remove(j);
                                junkAdapter.notifyChildItemRemoved(0, j);
                                break;
                            }
                        }
                    }
                }
                scanGroups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
            }
        });

        // start clean apk services
        Intent intent = new Intent(getApplicationContext(), CleanerApkService.class);
        // These are the same objects as in apkItems, so clearing the icon also clears it on the
        // displayed rows.
        selectedApkItems = new ArrayList<>();
        for (int i = 0; i < apkItems.size(); i++) {
            AppScanItem item = apkItems.get(i);
            if (item.isClean()) {
                item.setIcon(null);
                selectedApkItems.add(item);
            }
        }

        // Folder scans are sent only when the single empty-folder row is ticked. Without that
        // extra, the service receives APK items only.
        if (emptyFolderItems.get(0).isClean()) {
            intent.putExtra("clean_empty_folders", emptyFolderScans);
        }

        intent.putExtra("clean_apk_files", selectedApkItems);
        getApplicationContext().startService(intent);
        // startService keeps the service alive beyond the binding, and BIND_AUTO_CREATE lets the
        // bind succeed even if the start has not yet created it.
        getApplication().bindService(intent, apkConnection, BIND_AUTO_CREATE);

        // This flag, together with cacheCleanStarted and apkCleanFinished, decides which service
        // onBackPressed detaches, and with cacheCleanStarted which connections onDestroy releases.
        apkCleanStarted = true;
    }

    /**
     * Builds a fresh list holding only package names and sizes, then chooses a path. Below Android
     * M it does nothing more. Without overlay permission, it opens that settings screen. With the
     * accessibility service enabled, it uses the advanced service when accessibility labels exist,
     * and otherwise the normal cache clean. With the accessibility service disabled, it shows a
     * bottom sheet asking the user to enable it.
     */
    public void requestPermissionAndClean() {
        selectedCacheItems = new ArrayList<>();
        AppScanItem item = null;
        for (int i = 0; i < cacheItems.size(); i++) {
            item = cacheItems.get(i);
            if (item.isClean()) {
                selectedCacheItems.add(new AppScanItem(item.getPackageName(), item.getCleanSize()));
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !Settings.canDrawOverlays(getApplicationContext())) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivity(myIntent);
            } else {
                if (AppUtils.isAccessibilityServiceEnabled(getApplicationContext())) {
                    if (AppUtils.hasAccessibilityLabels(getApplicationContext())) {
                        // Until the binding made in onResume connects there is no service to ask,
                        // and the tap is ignored.
                        if (advancedCacheService != null) {
                            advancedCacheService.startCleaning(selectedCacheItems, this);
                        }
                    } else {
                        startCacheClean();
                    }
                } else {
                    // The sheet content is inflated without a parent, and BottomSheetDialog
                    // supplies the container that getParent returns further down.
                    View root = getLayoutInflater().inflate(R.layout.dialog_accessibility, null);
                    final Dialog dialog = new BottomSheetDialog(this);
                    dialog.setContentView(root);


                    TextView btn_not_now = (TextView) dialog.findViewById(R.id.btn_not_now);
                    TextView btn_enable = (TextView) dialog.findViewById(R.id.btn_enable);
                    TextView tv_description = (TextView) dialog.findViewById(R.id.tv_decription);
                    tv_description.setText(getString(R.string.enable_accessibility_cache_contain));

                    btn_enable.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the system accessibility settings, then shows the guide dialog
                            // so it is waiting when the user returns.
                            dialog.dismiss();
                            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                            AccessibilityGuideDialog guideDialog = new AccessibilityGuideDialog(
                                    ScanningJunkFileActivity.this);
                            guideDialog.show();
                        }
                    });

                    btn_not_now.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // A 2000 px peek height lets the collapsed sheet show up to that much content,
                    // instead of a short strip.
                    BottomSheetBehavior.from((View) root.getParent()).setPeekHeight(2000);

                    dialog.show();
                }
            }
        }
    }

    View.OnClickListener powerfulCleanListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            requestPermissionAndClean();
        }
    };

    /**
     * Starts the cache stage. It sets the flag first, so teardown knows a cache binding exists. It
     * then installs a 250 ms overshoot remove animation for the row removals that follow, and
     * sends the ticked items together with an all-selected flag. This rebuilds selectedCacheItems
     * from the displayed objects, replacing any list built by requestPermissionAndClean.
     */
    public void startCacheClean() {
        cacheCleanStarted = true;
        RemoveItemAnimator itemAnimator = new RemoveItemAnimator();
        itemAnimator.setInterpolator(new OvershootInterpolator());
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.getItemAnimator().setRemoveDuration(250L);

        Intent serviceIntent = new Intent(getApplicationContext(), CleanerCacheService.class);
        selectedCacheItems = new ArrayList<>();
        for (AppScanItem item : cacheItems) {
            Log.d("ChooseJunkActivity", "List cache : " + item.getAppName());
            if (item.isClean()) {
                item.setIcon(null);
                selectedCacheItems.add(item);
            }
        }
        serviceIntent.putExtra("clean_app_cache", selectedCacheItems);
        // The same size comparison is made again in onCacheCleanFinished to choose between
        // clearing the whole group and removing rows one by one.
        serviceIntent.putExtra("clean_all_app_cache", selectedCacheItems.size() == cacheItems.size());

        getApplicationContext().startService(serviceIntent);
        getApplication().bindService(serviceIntent, cacheConnection, BIND_AUTO_CREATE);

        // swap the clean button for the progress bar
        final Animation showAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.btn_clean_show);
        Animation hideAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.btn_clean_hide);
        hideAnimation.setDuration(250L);
        showAnimation.setDuration(250L);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.frame_btn_clean).setVisibility(View.GONE);
                findViewById(R.id.frame_progressbar_cleaning).setVisibility(View.VISIBLE);
                findViewById(R.id.frame_progressbar_cleaning).startAnimation(showAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        findViewById(R.id.frame_btn_clean).startAnimation(hideAnimation);
    }

    View.OnClickListener cleanListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startCacheClean();
        }
    };

    /**
     * Any request code is handled the same way. On RESULT_OK, it stores the picked tree URI and a
     * flag in the clean settings preferences, then keeps access across restarts. On other results,
     * the editor is never applied.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        SharedPreferences.Editor editor = getApplicationContext().
                getSharedPreferences(PrefKeys.cleanSettingKey, MODE_PRIVATE).edit();
        if (resultCode == RESULT_OK) {
            // The result data contains a URI for the document or directory that
            // the user selected.
            Uri treeUri = resultData.getData();
            editor.putString(PrefKeys.uriKey, treeUri.toString());
            editor.putBoolean(PrefKeys.takePersistableUriPermissionKey, true);
            editor.apply();

            // The mask keeps only the read and write grant bits, because
            // takePersistableUriPermission accepts only those.
            final int takeFlags = resultData.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
        }
    }

    /**
     * Stops the advanced service unless it is mid-clean, clearing shouldShowResult first. It then
     * detaches the listener of whichever stage is running: the cache service before the APK stage
     * starts, or the APK service until that stage finishes.
     */
    @Override
    public void onBackPressed() {
        if (!AdvancedCacheService.isCleaning) {
            Log.d("ChooseJunkActivity", "back press, stop service");
            AdvancedCacheService.shouldShowResult = false;
            stopService(new Intent(this, AdvancedCacheService.class));
        }
        if (cacheCleanStarted) {
            try {
                if (!apkCleanStarted) {
                    cacheService.setCleanCallback(null);
                    cacheService = null;
                } else if (!apkCleanFinished) {
                    apkService.setScanListener(null);
                    apkService = null;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        super.onBackPressed();
        finish();
    }

    /**
     * Order matters here: the layout before any view lookup, Fabric before Crashlytics logging,
     * and loadIntentData before setupViews. The storage request uses code 2, which
     * onRequestPermissionsResult matches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning_junkfile);

        initToolbar();
        Fabric.with(this, new Crashlytics());

        Crashlytics.logException(new Exception("ScanningJunkFile"));

        loadIntentData();

        setupViews();

        AppUtils.requestStoragePermission(this, 2);
    }

    @Override
    protected void onDestroy() {
        // Releases every connection that the stages bound: the cache one once cleaning began, the
        // apk one as well once the apk stage began.
        if (cacheCleanStarted) {
            // These unbind calls pair with the binds in startCacheClean and onCacheCleanFinished.
            // Both cleaner services are then stopped, whatever stage was reached.
            getApplication().unbindService(cacheConnection);
            if (apkCleanStarted) {
                getApplication().unbindService(apkConnection);
            }
        }
        if (!AdvancedCacheService.isCleaning) {
            Log.d("ChooseJunkActivity", "calling on destroy, stop service");
            AdvancedCacheService.shouldShowResult = false;
            stopService(new Intent(this, AdvancedCacheService.class));
        }

        stopService(new Intent(this, CleanerCacheService.class));
        stopService(new Intent(this, CleanerApkService.class));

        super.onDestroy();
    }

    /**
     * Only request code 2, from onCreate, is handled. A grant shows the root path dialog, while a
     * denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.showRootPathDialog(this);
                }
        }
    }

    /**
     * Starts, then binds, the advanced service with no flags, so the binding attaches to the
     * started instance without creating one. If the service is mid-clean when the user comes back,
     * it is sent a BROADCAST_BACK broadcast.
     */
    @Override
    protected void onResume() {
        Log.d("ChooseJunkActivity", "Calling on resume");
        super.onResume();

        getApplication().startService(new Intent(this, AdvancedCacheService.class));
        getApplication().bindService(new Intent(this, AdvancedCacheService.class), advancedConnection, 0);

        if (AdvancedCacheService.isCleaning) {
            Log.d("ChooseJunkActivity", "Back button pressed");
            sendBroadcast(new Intent().setAction("BROADCAST_BACK"));
        }
    }

    /**
     * Shared by both progress callbacks and re-read from each report, so it never accumulates
     * across reports.
     */
    private int cleanedItemCount = 0;

    @Override
    protected void onPause() {
        // Releases the binding that onResume makes; the started service keeps running.
        getApplication().unbindService(advancedConnection);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Row events are delivered only between onStart and onStop. Events posted while the
        // activity is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Ticks or clears a whole group. Event types 0, 2 and 3 map to parents 0, 1 and 2, and any
     * other type only refreshes the total. Every child row and the header are notified so their
     * checkboxes redraw. ThreadMode.MAIN runs this on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppScanKindCheckboxEvent(AppScanKindCheckboxEvent event) {
        switch (event.getType()) {
            case 0:
                if (event.isChecked()) {
                    CleanSelectionUtils.selectAllClean(cacheItems, cacheGroup);
                } else {
                    CleanSelectionUtils.clearAllClean(cacheItems, cacheGroup);
                }
                for (int i = 0; i < cacheGroup.getAppScans().size(); i++) {
                    junkAdapter.notifyChildItemChanged(0, i);
                }
                junkAdapter.notifyParentItemChanged(0);
                break;
            case 2:
                if (event.isChecked()) {
                    CleanSelectionUtils.selectAllClean(emptyFolderItems, emptyFolderGroup);
                } else {
                    CleanSelectionUtils.clearAllClean(emptyFolderItems, emptyFolderGroup);
                }
                for (int i = 0; i < emptyFolderGroup.getAppScans().size(); i++) {
                    junkAdapter.notifyChildItemChanged(1, i);
                }
                junkAdapter.notifyParentItemChanged(1);
                break;
            case 3:
                if (event.isChecked()) {
                    CleanSelectionUtils.selectAllClean(apkItems, apkGroup);
                } else {
                    CleanSelectionUtils.clearAllClean(apkItems, apkGroup);
                }
                for (int i = 0; i < apkGroup.getAppScans().size(); i++) {
                    junkAdapter.notifyChildItemChanged(2, i);
                }
                junkAdapter.notifyParentItemChanged(2);
                break;
        }

        scanGroups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
        CleanSelectionUtils.showTotalSize(this, cacheGroup, emptyFolderGroup, apkGroup);
    }

    /**
     * Toggles one row, converting the flat list position into a group index. With the cache group
     * expanded to 4 rows and one empty-folder row: cache row i sits at position i + 1, the folder
     * row at 2 + 4 + 0 = 6, and APK row k at 3 + 4 + 1 + k = 8 + k. The default thread mode runs
     * this on the posting thread.
     */
    @Subscribe
    public void onAppScanCheckboxEvent(AppScanCheckboxEvent event) {
        int selectedPosition;
        // list positions count the group headers and the rows of the groups above
        switch (event.getType()) {
            case 0:
                selectedPosition = event.getPosition() - 1;
                if (event.isChecked()) {
                    CleanSelectionUtils.markItemClean(cacheItems, selectedPosition, cacheGroup);
                } else {
                    CleanSelectionUtils.unmarkItemClean(cacheItems, selectedPosition, cacheGroup,
                            getApplicationContext());
                }
                junkAdapter.notifyChildItemChanged(0, selectedPosition);
                junkAdapter.notifyParentItemChanged(0);
                break;
            case 2:
                selectedPosition = event.getPosition() - 2 - cacheCount;
                if (event.isChecked()) {
                    CleanSelectionUtils.markItemClean(emptyFolderItems, selectedPosition, emptyFolderGroup);
                } else {
                    CleanSelectionUtils.unmarkItemClean(emptyFolderItems, selectedPosition, emptyFolderGroup,
                            getApplicationContext());
                }
                junkAdapter.notifyChildItemChanged(1, selectedPosition);
                junkAdapter.notifyParentItemChanged(1);
                break;
            case 3:
                selectedPosition = event.getPosition() - 3 - cacheCount - emptyFolderCount;
                if (event.isChecked()) {
                    CleanSelectionUtils.markItemClean(apkItems, selectedPosition, apkGroup);
                } else {
                    CleanSelectionUtils.unmarkItemClean(apkItems, selectedPosition, apkGroup,
                            getApplicationContext());
                }
                junkAdapter.notifyChildItemChanged(2, selectedPosition);
                junkAdapter.notifyParentItemChanged(2);
                break;
        }
        scanGroups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
        CleanSelectionUtils.showTotalSize(this, cacheGroup, emptyFolderGroup, apkGroup);
    }

    /**
     * Row taps: the single empty-folder row opens a confirmation listing all folder scans, and an
     * APK row opens a detail dialog. Position arithmetic is the same as for checkbox events.
     */
    @Subscribe
    public void onAppScanClickEvent(AppScanClickEvent event) {

        int selectedPosition;
        AppScanItem item;

        switch (event.getType()) {
            case 2:
                selectedPosition = event.getPosition() - 2 - cacheCount;

                if (selectedPosition == 0) {
                    CleanSelectionUtils.showCleanConfirmDialog(this, emptyFolderScans);
                }
                break;
            case 3:
                selectedPosition = event.getPosition() - 3 - cacheCount - emptyFolderCount;
                item = apkItems.get(selectedPosition);

                item.setFileType(getString(R.string.file_type_apk));
                // For APK rows the package name field holds the file path. File.lastModified
                // returns 0 if that path does not exist.
                item.setLastModify(new File(item.getPackageName()).lastModified());
                new FolderDetailDialog(this, item).show();
                break;
        }
    }

    /**
     * Whitelists a cache row, so it only ever touches parent 0. If the package is already
     * whitelisted, nothing happens.
     */
    @Subscribe
    public void onAddWhiteListEvent(AddWhiteListEvent event) {
        if (!whiteListManager.isWhiteListed(event.getPackageName())) {

            Log.d("ChooseJunkActivity",
                    event.getPackageName() + " add to white list, position: " + event.getPosition());

            whiteListManager.addWhiteList(new WhiteListItem(event.getPackageName()));

            int selectedPosition = event.getPosition() - 1;

            // The row is unmarked before it is removed, so the group's selected size drops while
            // the item is still in the list.
            CleanSelectionUtils.unmarkItemClean(cacheItems, selectedPosition, cacheGroup,
                    getApplicationContext());

            cacheItems.remove(selectedPosition);
            // The expanded count follows the shorter list, keeping the positions of later groups
            // correct.
            cacheCount = cacheItems.size();

            cacheGroup.setAppScans(cacheItems);

            scanGroups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
            junkAdapter.notifyChildItemRemoved(0, selectedPosition);
            junkAdapter.notifyParentItemChanged(0);

            // Both the suggested size and the selected total are recomputed, because the
            // whitelisted row no longer counts towards either.
            CleanSelectionUtils.updateSuggestedSize(this, scanGroups);
            CleanSelectionUtils.showTotalSize(this, cacheGroup, emptyFolderGroup, apkGroup);
        }
    }
}
