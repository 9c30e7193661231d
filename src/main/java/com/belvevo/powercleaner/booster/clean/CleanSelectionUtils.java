/*
 * Static helpers for the cleaning screen that compute byte totals over CleanKindGroup lists and
 * keep each group's selection state and views in step. The mark, unmark, clear and select methods
 * change the AppScanItem clean flags, store the list back into the group, and then recompute the
 * group's cleanAll flag and checked size. A screen can then read those totals through
 * showTotalSize or updateSuggestedSize. Other methods attach icons, build the empty-folder summary
 * row, animate progress and tie the clean button's visibility to RecyclerView scrolling.
 */
package com.belvevo.powercleaner.booster.clean;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.dialog.EmptyFoldersDialog;
import com.belvevo.powercleaner.booster.object.AppScanItem;
import com.belvevo.powercleaner.booster.object.CleanKindGroup;
import com.belvevo.powercleaner.booster.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class CleanSelectionUtils {

    /**
     * Sums the clean size of every item in the three groups, checked or not.
     */
    public static long sumCleanSize(CleanKindGroup currentCache, CleanKindGroup currentRam, CleanKindGroup rubishClean) {
        long sumCache = 0;
        for (AppScanItem info : currentCache.getAppScans()) {
            sumCache += info.getCleanSize();
        }

        for (AppScanItem info : currentRam.getAppScans()) {
            sumCache += info.getCleanSize();
        }

        for (AppScanItem info : rubishClean.getAppScans()) {
            sumCache += info.getCleanSize();
        }

        return sumCache;
    }

    /**
     * Adds only items whose clean flag is set, so unchecked items count as zero. An empty list
     * gives 0.
     */
    public static long sumCheckedCleanSize(ArrayList<AppScanItem> listItem) {
        long sumCache = 0;
        for (AppScanItem info : listItem) {
            if (info.isClean()) {
                sumCache += info.getCleanSize();
            }
        }

        return sumCache;
    }

    /**
     * @return total clean size of all items in all groups
     */
    public static long sumAllCleanSize(List<CleanKindGroup> items) {
        long sumCache = 0;
        for (CleanKindGroup group : items) {
            for (AppScanItem info : group.getAppScans()) {
                sumCache += info.getCleanSize();
            }
        }
        return sumCache;
    }

    /**
     * APK-kind groups take their icon from FileUtils.getApkIcon, with the package-name field used
     * as the APK lookup key. Other kinds use FileUtils.getAppIcon. Items with a null or empty
     * package name are skipped and keep whatever icon they already had.
     */
    public static ArrayList<AppScanItem> loadAppIcons(Context context, CleanKindGroup cleanKindGroup) {
        ArrayList<AppScanItem> listResult = cleanKindGroup.getAppScans();
        for (AppScanItem child : cleanKindGroup.getAppScans()) {
            Drawable drawable;
            if (cleanKindGroup.getCleanKind() == CleanKindGroup.APK_APP_CLEAN) {
                drawable = FileUtils.getApkIcon(context, child.getPackageName());
            } else {
                if (child.getPackageName() != null && !child.getPackageName().equals("")) {
                    drawable = FileUtils.getAppIcon(child.getPackageName(), context);
                } else {
                    continue;
                }
            }
            child.setIcon(drawable);
        }
        return listResult;
    }

    /**
     * Ignores the folder entries themselves and returns a one-element list holding a summary row.
     * Only the count goes into its label: 0 or 1 gives the singular, so 1 gives "1 Empty Folder"
     * and 3 gives "3 Empty Folders". The row is marked ADVICE_CLEAN, has the empty-folder kind and
     * a size of 0, so it adds nothing to any size total.
     */
    public static ArrayList<AppScanItem> buildEmptyFolderItems(Context context, ArrayList<AppScanItem> emptyFolder) {
        ArrayList<AppScanItem> outputArrayList = new ArrayList<>();
        int mItemNum = emptyFolder.size();
        AppScanItem empty = new AppScanItem();
        empty.setAppName(mItemNum == 1 || mItemNum == 0 ? mItemNum + " Empty Folder" : mItemNum + " Empty Folders");
        empty.setIcon(context.getResources().getDrawable(R.drawable.ic_empty));
        empty.setAdvice(AppScanItem.ADVICE_CLEAN);
        empty.setAppScanKind(CleanKindGroup.EMPTY_FOLDER_CLEAN);
        empty.setCleanSize(0L);
        outputArrayList.add(empty);

        return outputArrayList;
    }

    public static void showProgress(int percent, ProgressBar progressBar, TextView sizePercent) {
        // From Honeycomb on, the bar animates from its current value to the target over 1000 ms,
        // slowing toward the end. On older releases it jumps straight there. The percent label is
        // set at once in both cases, so it can lead the bar while the animation runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", percent);
            anim.setDuration(1000);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();
        } else {
            progressBar.setProgress(percent);
        }

        // set text
        sizePercent.setText(percent + "%");
    }

    public static void showCleanConfirmDialog(Activity activity, ArrayList<AppScanItem> listFolder) {
        EmptyFoldersDialog dialog = new EmptyFoldersDialog(activity, listFolder);
        dialog.show();
    }

    /**
     * Sums every item in every group, checked or not, and splits the result into a number view and
     * a separate unit view. The total is computed once for each view.
     */
    public static void updateSuggestedSize(Activity activity, List<CleanKindGroup> mListGroup) {
        TextView cacheSizeScanTv = (TextView) activity.findViewById(R.id.sizeSuggestedScanning);
        cacheSizeScanTv.setText(FileUtils.formatSizeValue(sumAllCleanSize(mListGroup)));
        TextView cacheUnitScanTv = (TextView) activity.findViewById(R.id.unitSuggestedScanning);
        cacheUnitScanTv.setText(FileUtils.getSizeUnit(sumAllCleanSize(mListGroup)));
    }

    /**
     * Counts only checked items across the three groups. The same formatted total fills the size
     * view and is appended to the clean button's label text, so both stay equal after any
     * selection change.
     */
    public static void showTotalSize(AppCompatActivity activity, CleanKindGroup currentCacheGroup, CleanKindGroup ramGroup, CleanKindGroup rubbishGroup) {
        TextView cacheSizeScanTv = (TextView) activity.findViewById(R.id.sizeChooseScanning);
        cacheSizeScanTv.setText(FileUtils.formatSize(sumCheckedCleanSize(currentCacheGroup.getAppScans())
                + sumCheckedCleanSize(ramGroup.getAppScans()) + sumCheckedCleanSize(rubbishGroup.getAppScans())));
        TextView btnLabel = (TextView) activity.findViewById(R.id.txtClean);
        btnLabel.setText(activity.getResources().getString(R.string.btn_clean)
                + FileUtils.formatSize(sumCheckedCleanSize(currentCacheGroup.getAppScans())
                + sumCheckedCleanSize(ramGroup.getAppScans())
                + sumCheckedCleanSize(rubbishGroup.getAppScans())));
    }

    /**
     * Hides the clean button while scrolling down and shows it again while scrolling up.
     */
    public static void bindScrollToButton(RecyclerView rvScan, Activity activity) {
        // The button's clickable flag doubles as its visibility state, so each animation starts
        // only on a change from shown to hidden or back.
        final Button btnClean = (Button) activity.findViewById(R.id.btnClean);
        final Animation animationShow = AnimationUtils.loadAnimation(activity.getApplication(), R.anim.btn_clean_show);
        final Animation animationHide = AnimationUtils.loadAnimation(activity.getApplication(), R.anim.btn_clean_hide);
        final RelativeLayout frameCleanScan = (RelativeLayout) activity.findViewById(R.id.frame_btn_clean);

        // Uses setOnScrollListener, which replaces any listener set earlier on this RecyclerView.
        rvScan.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView v, int dx, int dy) {

                // scroll down
                if (dy > 10) {
                    if (btnClean.isClickable()) {
                        frameCleanScan.startAnimation(animationHide);
                    }
                    btnClean.setClickable(false);
                }
                // scroll up
                if (dy < 0) {
                    if (!btnClean.isClickable()) {
                        frameCleanScan.startAnimation(animationShow);
                    }
                    btnClean.setClickable(true);
                }
                super.onScrolled(v, dx, dy);
            }
        });
    }

    /**
     * Checks the item at position, which must be valid for the list. The loop then sets cleanAll
     * true only when it reaches the last index without finding an unchecked item. For example,
     * with three items where 0 and 1 are already checked, marking 2 sets cleanAll true. If 1 is
     * still unchecked, the loop stops at i=1 with cleanAll false. The group's size is then
     * recomputed from the checked items.
     */
    public static void markItemClean(ArrayList<AppScanItem> listSelectedItems, int position, CleanKindGroup cleanKindGroup) {
        listSelectedItems.get(position).setClean(true);
        cleanKindGroup.setAppScans(listSelectedItems);
        for (int i = 0; i < listSelectedItems.size(); i++) {
            if (!listSelectedItems.get(i).isClean()) {
                cleanKindGroup.setCleanAll(false);
                break;
            } else if (i == listSelectedItems.size() - 1) {
                cleanKindGroup.setCleanAll(true);
            }
        }
        cleanKindGroup.setCleanKindSize(sumCheckedCleanSize(listSelectedItems));
    }

    /**
     * cleanAll is turned off only if it was on, so the long toast for the cache kind appears when
     * the user first breaks a fully selected cache group. Later unchecks stay silent. The checked
     * size is recomputed afterward.
     */
    public static void unmarkItemClean(ArrayList<AppScanItem> listSelectedItems, int position, CleanKindGroup cleanKindGroup, Context context) {
        listSelectedItems.get(position).setClean(false);
        cleanKindGroup.setAppScans(listSelectedItems);
        if (cleanKindGroup.isCleanAll()) {
            cleanKindGroup.setCleanAll(false);
            if (cleanKindGroup.getCleanKind() == CleanKindGroup.CACHE_APP_CLEAN) {
                Toast.makeText(context, context.getString(R.string.toast_should_clean_all_cache), Toast.LENGTH_LONG).show();
            }
        }
        cleanKindGroup.setCleanKindSize(sumCheckedCleanSize(listSelectedItems));
    }

    /**
     * Leaves the group with no checked items, cleanAll false and a clean-kind size of 0.
     */
    public static void clearAllClean(ArrayList<AppScanItem> listSelectedItems, CleanKindGroup cleanKindGroup) {
        for (AppScanItem item : listSelectedItems) {
            item.setClean(false);
        }
        cleanKindGroup.setAppScans(listSelectedItems);
        cleanKindGroup.setCleanAll(false);
        cleanKindGroup.setCleanKindSize(sumCheckedCleanSize(listSelectedItems));
    }

    /**
     * Checks every item, so the clean-kind size becomes the sum of all item sizes and cleanAll is
     * set true even when the list is empty.
     */
    public static void selectAllClean(ArrayList<AppScanItem> listSelectedItems, CleanKindGroup cleanKindGroup) {
        for (AppScanItem item : listSelectedItems) {
            item.setClean(true);
        }
        cleanKindGroup.setAppScans(listSelectedItems);
        cleanKindGroup.setCleanAll(true);
        cleanKindGroup.setCleanKindSize(sumCheckedCleanSize(listSelectedItems));
    }


}
