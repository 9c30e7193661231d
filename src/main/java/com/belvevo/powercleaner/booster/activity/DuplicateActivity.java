/*
 * Finds and deletes duplicate files in two phases run by DuplicateFileService, with this activity
 * as the callback for both. onCreate binds the service, and scanConnection starts a scan.
 * onDuplicateScanFinished either fills the expandable list or shows ForceFinishDialog when nothing
 * was found. EventBus events from the rows then change selection flags in the shared
 * duplicateGroups list. The delete button copies the selected items into cleanList, starts and
 * binds the service with that list, and cleanConnection begins the clean. Progress callbacks
 * remove finished rows, and the finish callback opens DuplicateResultActivity with the summed
 * size. duplicateGroups positions must stay in step with the adapter, because every event and
 * removal indexes by group and child position.
 */
package com.belvevo.powercleaner.booster.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.adapter.DuplicateAdapter;
import com.belvevo.powercleaner.booster.constants.PrefKeys;
import com.belvevo.powercleaner.booster.clean.FileScanUtils;
import com.belvevo.powercleaner.booster.dialog.FolderDetailDialog;
import com.belvevo.powercleaner.booster.dialog.ForceFinishDialog;
import com.belvevo.powercleaner.booster.event.AppScanCheckboxEvent;
import com.belvevo.powercleaner.booster.event.AppScanClickEvent;
import com.belvevo.powercleaner.booster.event.DuplicateCheckAllEvent;
import com.belvevo.powercleaner.booster.object.AppScanItem;
import com.belvevo.powercleaner.booster.object.CleanFileGroup;
import com.belvevo.powercleaner.booster.service.DuplicateFileService;
import com.belvevo.powercleaner.booster.util.AppUtils;
import com.jpardogo.android.googleprogressbar.library.FoldingCirclesDrawable;

import java.util.ArrayList;

import io.fabric.sdk.android.Fabric;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import recycler.animators.item.base.RemoveItemAnimator;

public class DuplicateActivity extends AppCompatActivity implements DuplicateFileService.DuplicateScanCallback, DuplicateFileService.DuplicateCleanCallback {

  /**
   * Shared by both connections. It is set on connect and cleared on disconnect or in
   * onBackPressed, so it may be null.
   */
  private DuplicateFileService duplicateFileService;
  /**
   * isScanning and isCleaning decide which callback onBackPressed detaches from the service.
   */
  private boolean isScanning = false;
  private boolean isCleaning = false;
  /**
   * cleanConnection is bound only after the delete click, so onDestroy checks this flag before
   * unbinding it.
   */
  private boolean cleanBound = false;
  private DuplicateAdapter duplicateAdapter;
  private RecyclerView recyclerView;
  /**
   * Replaced by the scan result list. The adapter holds this same list, so any structural change
   * must be followed by the matching notify call.
   */
  private ArrayList<CleanFileGroup> duplicateGroups = new ArrayList<>();
  private ProgressBar cleaningProgressBar;
  private TextView percentCleaning;

  /**
   * Holds one trimmed copy per selected item. Its size is the denominator for clean progress
   * percentages.
   */
  private ArrayList<AppScanItem> cleanList = new ArrayList<>();
  /**
   * Created during activity construction on the main thread, so posted Runnables run there and may
   * touch views.
   */
  private Handler handler = new Handler();
  /**
   * Sum of getCleanSize over the selected items, passed to the result screen. Example: two checked
   * files of 3 MB and 5 MB give 8 MB.
   */
  private long cleanedSize = 0;

  /**
   * Registers this activity for scan callbacks. It starts a scan only if one is not already
   * running, so a reconnect does not restart it.
   */
  private ServiceConnection scanConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      duplicateFileService = ((DuplicateFileService.LocalBinder) binder).getService();
      duplicateFileService.setScanCallback(DuplicateActivity.this);
      if (!duplicateFileService.isScanning()) {
        duplicateFileService.startScan();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Detaches the callback before dropping the reference, so the service stops calling into
      // this activity.
      duplicateFileService.setScanCallback(null);
      duplicateFileService = null;
    }
  };

  /**
   * Bound when the delete button is pressed; the service was started first with the list to
   * remove, so the clean starts only if it is not already running.
   */
  private ServiceConnection cleanConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      duplicateFileService = ((DuplicateFileService.LocalBinder) binder).getService();
      duplicateFileService.setCleanCallback(DuplicateActivity.this);
      if (!duplicateFileService.isCleaning()) {
        duplicateFileService.startClean();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      duplicateFileService.setCleanCallback(null);
      duplicateFileService = null;
    }
  };


  /**
   * Rebinds each group through FileScanUtils.bindFileGroup, passing its index and the group count,
   * and stores the result back at the same index. It then shows the delete bar and attaches an
   * adapter over that same list.
   */
  private void setupRecyclerView() {
    for (int filePosition = 0; filePosition < duplicateGroups.size(); filePosition++) {
      CleanFileGroup cleanFileGroup = duplicateGroups.get(filePosition);
      CleanFileGroup cleanFileGroupResult = FileScanUtils
          .bindFileGroup(getApplicationContext(),
              cleanFileGroup, filePosition, duplicateGroups.size());
      duplicateGroups.set(filePosition, cleanFileGroupResult);
    }
    findViewById(R.id.frame_btn_delete).setVisibility(View.VISIBLE);
    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    duplicateAdapter = new DuplicateAdapter(this, duplicateGroups);
    // Expand state is stored on the model item, so rebinding the parent row keeps the state the
    // user chose.
    duplicateAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
      @Override
      public void onListItemExpanded(int groupPosition) {
        CleanFileGroup item = duplicateGroups.get(groupPosition);
        item.setExpand(true);
        duplicateAdapter.notifyParentItemChanged(groupPosition);
      }

      @Override
      public void onListItemCollapsed(int groupPosition) {
        CleanFileGroup item = duplicateGroups.get(groupPosition);
        item.setExpand(false);
        duplicateAdapter.notifyParentItemChanged(groupPosition);
      }
    });
    recyclerView.setAdapter(duplicateAdapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
        LinearLayoutManager.VERTICAL, false));
    FileScanUtils.bindScrollToButton(recyclerView, this);
    Button btnDelete = (Button) findViewById(R.id.btnDelete);
    btnDelete.setOnClickListener(cleanClickListener);
    cleaningProgressBar = (ProgressBar) findViewById(R.id.progressBar_Cleaning);
    percentCleaning = (TextView) findViewById(R.id.percent_cleaning);
    // Request code 2 is matched in onRequestPermissionsResult.
    AppUtils.requestStoragePermission(this, 2);
  }

  /**
   * Copies only package name, position and parent position of each item marked clean; the copies
   * are what the service receives. The service is started before it is bound, so it keeps running
   * on its own until onDestroy stops it.
   */
  View.OnClickListener cleanClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      isCleaning = true;
      // Gives row removals from onDuplicateCleanProgress a 250 ms remove animation.
      recyclerView.setItemAnimator(new RemoveItemAnimator());
      recyclerView.getItemAnimator().setRemoveDuration(250L);
      final Intent intent = new Intent(getApplicationContext(), DuplicateFileService.class);
      for (CleanFileGroup cleanFileGroup : duplicateGroups) {
        for (AppScanItem appScanItem : cleanFileGroup.getAppScans()) {
          if (appScanItem.isClean()) {
            AppScanItem cleanItem = new AppScanItem();
            cleanItem.setPackageName(appScanItem.getPackageName());
            cleanItem.setPosition(appScanItem.getPosition());
            cleanItem.setParentPosition(appScanItem.getParentPosition());
            cleanList.add(cleanItem);
            cleanedSize += appScanItem.getCleanSize();
          }
        }
      }
      intent.putExtra("clean_app_duplicates", cleanList);
      getApplicationContext().startService(intent);
      getApplication().bindService(intent, cleanConnection, Context.BIND_AUTO_CREATE);
      cleanBound = true;

      // The delete bar fades out over 250 ms. Only when that animation ends is it hidden and the
      // progress frame shown and animated in, so the two frames never overlap.
      final Animation animShow = AnimationUtils.loadAnimation(getApplication(), R.anim.btn_clean_show);
      final Animation animHide = AnimationUtils.loadAnimation(getApplication(), R.anim.btn_clean_hide);
      animHide.setDuration(250);
      animShow.setDuration(250);
      animHide.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          findViewById(R.id.frame_btn_delete).setVisibility(View.GONE);
          findViewById(R.id.frame_progressbar_cleaning).setVisibility(View.VISIBLE);
          findViewById(R.id.frame_progressbar_cleaning).startAnimation(animShow);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });
      findViewById(R.id.frame_btn_delete).startAnimation(animHide);
    }
  };

  /**
   * Reads four colours from default preferences, each falling back to a colour resource, for the
   * folding-circles scan spinner.
   */
  private int[] getColors() {
    int colors[] = new int[4];
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(DuplicateActivity.this);
    colors[0] = pref.getInt(getString(R.string.firstcolor_pref_key), getResources().getColor(R.color.red));
    colors[1] = pref.getInt(getString(R.string.secondcolor_pref_key), getResources().getColor(R.color.blue1));
    colors[2] = pref.getInt(getString(R.string.thirdcolor_pref_key), getResources().getColor(R.color.yellow));
    colors[3] = pref.getInt(getString(R.string.fourthcolor_pref_key), getResources().getColor(R.color.green1));
    return colors;
  }

  private void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    TextView textView = (TextView) findViewById(R.id.text_view_toolbar_title);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    toolbar.setBackgroundColor(Color.parseColor("#0e5795"));
    toolbar.setNavigationIcon(R.drawable.btn_back);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AppUtils.cpuCooled = true;
        onBackPressed();
      }
    });
    textView.setText(getResources().getString(R.string.tile_duplicate));
  }

  /**
   * Hides the spinner and its text 400 ms later instead of at once.
   */
  public void hideProgress() {
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        googleProgress.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.INVISIBLE);
      }
    }, 400);
  }

  @Override
  public void onDuplicateScanStart(Context context) {
    isScanning = true;
    // Saves the old drawable's bounds and applies them to the new drawable, so it draws at the
    // same size.
    Rect bounds = googleProgress.getIndeterminateDrawable().getBounds();
    Drawable drawable = new FoldingCirclesDrawable.Builder(this)
        .colors(getColors())
        .build();
    googleProgress.setIndeterminateDrawable(drawable);
    googleProgress.getIndeterminateDrawable().setBounds(bounds);
    try {
      googleProgress.setVisibility(View.VISIBLE);
      loadingText.setVisibility(View.VISIBLE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Assigned in onCreate. Service connection callbacks arrive after onCreate returns, so these are
   * set before onDuplicateScanStart uses them.
   */
  ProgressBar googleProgress;
  TextView loadingText;

  @Override
  public void onDuplicateScanProgress(Context context, String path) {
  }

  @Override
  public void onDuplicateCleanProgress(Context context, String packageName, String progress) {
    // progress is a decimal count of items processed, and parseInt throws on non-numeric text. It
    // is clamped to cleanList.size(): with 4 items, "3" gives 75 and "6" gives 100. With 0 items
    // the float division is NaN, which casts to 0.
    int progressValue = Integer.parseInt(progress);
    int total = cleanList.size();
    if (progressValue > total) progressValue = total;
    final int percent = (int) (((float) progressValue / (float) total) * 100);
    handler.post(new Runnable() {
      @Override
      public void run() {
        int groupPosition = 0;
        FileScanUtils.showProgress(percent, cleaningProgressBar, percentCleaning);
        // Searches every group for a child whose package name matches. break stops after the first
        // match in a group, then the outer loop moves to the next group. A group left with no
        // children is removed, and both removals are reported to the adapter.
        for (; groupPosition < duplicateGroups.size(); groupPosition++) {
          CleanFileGroup cleanFileGroup = duplicateGroups.get(groupPosition);
          int childPosition = 0;
          for (; childPosition < cleanFileGroup.getAppScans().size(); childPosition++) {
            if (cleanFileGroup.getAppScans().get(childPosition).getPackageName().equals(packageName)) {
              cleanFileGroup.getAppScans().remove(childPosition);
              duplicateAdapter.notifyChildItemRemoved(groupPosition, childPosition);
              if (cleanFileGroup.getAppScans().size() == 0) {
                duplicateGroups.remove(groupPosition);
                duplicateAdapter.notifyParentItemRemoved(groupPosition);
              }
              break;
            }
          }
        }
      }
    });
  }//onDuplicateCleanProgress

  @Override
  public void onDuplicateScanFinished(Context context, ArrayList<CleanFileGroup> appList) {
    isScanning = false;
    duplicateGroups = appList;
    Log.e("abcd1", "" + appList.size());
    if (appList.size() > 0) {
      setupRecyclerView();
    } else {
      ForceFinishDialog forceFinishDialog = new ForceFinishDialog(DuplicateActivity.this);
      forceFinishDialog.show();
    }
    hideProgress();
  }

  @Override
  public void onDuplicateCleanFinished(Context context, boolean checkStatus) {
    isCleaning = false;
    // Both Runnables go to the same handler, so the 100% display happens before the 1 s delayed
    // move to the result screen.
    handler.post(new Runnable() {
      @Override
      public void run() {
        FileScanUtils.showProgress(100, cleaningProgressBar, percentCleaning);
      }
    });
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Carries cleanedSize to DuplicateResultActivity, then finishes so back does not return to
        // this emptied list.
        Intent intent = new Intent(getApplicationContext(), DuplicateResultActivity.class);
        intent.putExtra(DuplicateResultActivity.totalSizeExtra, cleanedSize);
        startActivity(intent);
        finish();
      }
    }, 1000);
  }

  @Override
  public void onDuplicateCleanStart(Context context) {
    isCleaning = true;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
    SharedPreferences prefs = this.getApplicationContext()
        .getSharedPreferences(PrefKeys.cleanSettingKey, MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();

    if (resultCode == Activity.RESULT_OK) {
      Uri treeUri = resultData.getData();

      editor.putString(PrefKeys.uriKey, treeUri.toString());
      editor.putBoolean(PrefKeys.takePersistableUriPermissionKey, true);
      editor.apply();

      int takeFlags = resultData.getFlags();
      // Keeps only the read and write grant bits of the returned flags, since
      // takePersistableUriPermission accepts only those.
      takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      //noinspection ResourceType
      this.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
    }

  }

  /*********
   * Callbacks
   ********/

  @Subscribe
  public void onAppScanCheckboxEvent(AppScanCheckboxEvent event) {
    // Event positions index straight into duplicateGroups. After the mark or unmark, the child and
    // parent rows are both refreshed so the group header reflects the new selection.
    CleanFileGroup cleanFileGroup = duplicateGroups.get(event.getGroupPosition());
    if (event.isChecked()) {
      FileScanUtils.markFileClean(cleanFileGroup.getAppScans(), event.getChildPosition(), cleanFileGroup);
    } else {
      FileScanUtils.unmarkFileClean(cleanFileGroup.getAppScans(), event.getChildPosition(), cleanFileGroup);
    }

    duplicateGroups.set(event.getGroupPosition(), cleanFileGroup);
    duplicateAdapter.notifyChildItemChanged(event.getGroupPosition(), event.getChildPosition());
    duplicateAdapter.notifyParentItemChanged(event.getGroupPosition());
  }//onAppScanCheckboxEvent

  @Subscribe
  public void onAppScanClickEvent(AppScanClickEvent event) {
    // Opens a detail dialog for the tapped child item.
    CleanFileGroup cleanFileGroup = duplicateGroups.get(event.getGroupPosition());
    AppScanItem appScanItem = cleanFileGroup.getAppScans().get(event.getChildPosition());
    FolderDetailDialog folderDetailDialog = new FolderDetailDialog(this, appScanItem);
    folderDetailDialog.show();
  }//onAppScanClickEvent

  @Override
  public void onBackPressed() {
    // After the default back handling, detaches only the callback of the phase in progress and
    // finishes. When neither phase is active it returns early. A NullPointerException from an
    // already cleared service reference is caught and printed.
    super.onBackPressed();
    try {
      if (isScanning) {
        duplicateFileService.setScanCallback(null);
        duplicateFileService = null;
      } else if (isCleaning) {
        duplicateFileService.setCleanCallback(null);
        duplicateFileService = null;
      } else return;
      finish();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Registered in onStart and unregistered in onStop, so row events are delivered only while the
    // activity is visible.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.duplicatefile_activity);
    setupToolbar();
    Fabric.with(this, new Crashlytics());
    Crashlytics.logException(new Exception("DuplicateActivity"));
    Intent scanIntent = new Intent(this, DuplicateFileService.class);
    // Binds, rather than starts, the service on the Application context; onDestroy unbinds through
    // the same context. BIND_AUTO_CREATE creates the service if it is not running.
    getApplication().bindService(scanIntent, scanConnection, BIND_AUTO_CREATE);
    googleProgress = (ProgressBar) findViewById(R.id.google_progress);
    loadingText = (TextView) findViewById(R.id.loadingPercentage);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDuplicateCheckAllEvent(DuplicateCheckAllEvent event) {
    CleanFileGroup cleanFileGroup = duplicateGroups.get(event.getGroupPosition());
    if (event.isChecked()) {
      FileScanUtils.selectAllFileClean(cleanFileGroup.getAppScans(), cleanFileGroup);
    } else {
      FileScanUtils.clearAllFileClean(cleanFileGroup.getAppScans(), cleanFileGroup);
    }
    duplicateGroups.set(event.getGroupPosition(), cleanFileGroup);
    for (int childPosition = 0; childPosition < cleanFileGroup.getAppScans().size(); childPosition++) {
      duplicateAdapter.notifyChildItemChanged(event.getGroupPosition(), childPosition);
    }
    duplicateAdapter.notifyParentItemChanged(event.getGroupPosition());
  }

  @Override
  public void onDestroy() {
    // Each connection is released once bound, whether or not its phase has finished; the service
    // is then stopped regardless of phase.
    getApplication().unbindService(scanConnection);
    // Unbinds cleanConnection only if the delete click bound it.
    if (cleanBound) getApplication().unbindService(cleanConnection);
    Log.d("Duplicate", "calling destroy service");
    Intent intent = new Intent(this, DuplicateFileService.class);
    // Stops the service even if it was started by the delete click and is still cleaning.
    stopService(intent);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keycode, KeyEvent e) {
    // Routes the back key through onBackPressed and consumes it.
    switch (keycode) {
      case KeyEvent.KEYCODE_BACK:
        onBackPressed();
        return true;
    }
    return super.onKeyDown(keycode, e);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Request code 2 comes from setupRecyclerView. A grant opens the root path dialog; a denial or
    // empty result does nothing.
    switch (requestCode) {
      case 2:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          AppUtils.showRootPathDialog(DuplicateActivity.this);
        }
        break;
      default:
    }
  }

  @Override
  protected void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

}
