/*
 * Background loading fills appList once, and every UI change re-derives the visible rows from it.
 * LoadAppsTask collects the non-system apps off the main thread, measuring each with getAppSize,
 * and then replaces appList. The sort radio group and the search box each rewrite one field
 * (sortOrder or constraint) and call showList. showList runs AppListFilter over the full appList
 * with both current values and hands the result to the adapter. The adapter binds name, formatted
 * size and an icon loaded through this screen's own Picasso instance, and each row's click opens
 * the system details intent for its package.
 */
package com.belvevo.powercleaner.booster.activity;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.object.AppScanItem;
import com.belvevo.powercleaner.booster.util.AppIconRequestHandler;
import com.belvevo.powercleaner.booster.util.AppListFilter;
import com.belvevo.powercleaner.booster.util.AppUtils;
import com.belvevo.powercleaner.booster.util.FileUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed user apps with their sizes, sorted and filtered through AppListFilter; a row
 * opens the system's app details, where the app can be stopped or uninstalled.
 */
public class AppManagerActivity extends AppCompatActivity {

    /**
     * Starts empty rather than null, so a sort or search change made before loading ends filters
     * nothing instead of failing; onPostExecute swaps in a new list and nothing else changes it.
     */
    private List<AppScanItem> appList = new ArrayList<>();
    /**
     * Size is the sort used until the radio group reports a change.
     */
    private AppListFilter.SortOrder sortOrder = AppListFilter.SortOrder.SIZE;
    /**
     * Latest search text, taken unchanged from the search box and passed to AppListFilter on each
     * rebuild.
     */
    private String constraint = "";
    private AppListAdapter adapter;
    /**
     * A dedicated Picasso, not the shared singleton, because only this instance has
     * AppIconRequestHandler added to resolve the URIs built by AppIconRequestHandler.getIconUri.
     */
    private Picasso picasso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);
        setupToolbar();
        // Must exist before the adapter binds any row, since onBindViewHolder calls it directly.
        picasso = new Picasso.Builder(this).addRequestHandler(new AppIconRequestHandler(this)).build();

        // The adapter is made before either listener is attached, because both listeners call
        // showList, which uses adapter.
        adapter = new AppListAdapter();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_app_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        RadioGroup sortGroup = (RadioGroup) findViewById(R.id.radio_sort);
        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the name button, including -1 when the group is cleared, falls
                // back to sorting by size.
                sortOrder = checkedId == R.id.radio_sort_name
                        ? AppListFilter.SortOrder.APP_NAME : AppListFilter.SortOrder.SIZE;
                showList();
            }
        });
        EditText searchText = (EditText) findViewById(R.id.edit_search_app);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke rebuilds the list from the full appList on
                // the main thread.
                constraint = s.toString();
                showList();
            }
        });

        // Started last, once the adapter and listeners exist, because onPostExecute calls showList
        // and needs the adapter in place.
        new LoadAppsTask().execute();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundColor(Color.parseColor("#0e5795"));
        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * A new filter is built from the complete appList each time, so a shorter search never works
     * on an already narrowed result. Sort and search are always applied together.
     */
    private void showList() {
        adapter.setItems(new AppListFilter(this, appList, sortOrder, constraint).getFilteredList());
    }

    /**
     * Code, data and cache bytes from StorageStatsManager; without usage access (or before API 26)
     * the size of the installed package file.
     */
    private long getAppSize(ApplicationInfo info) {
        // queryStatsForPackage throws without usage access. The catch then drops to the
        // package-file size, so this method returns a size in every case. Example: 40 MB code, 10
        // MB data and 5 MB cache give 55 MB here, while the fallback counts only the APK at
        // sourceDir.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                StorageStatsManager statsManager = (StorageStatsManager) getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageStats stats = statsManager.queryStatsForPackage(info.storageUuid, info.packageName, Process.myUserHandle());
                return stats.getAppBytes() + stats.getDataBytes() + stats.getCacheBytes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // File.length gives 0 for a file that cannot be read, so a missing or unreadable APK also
        // shows as 0 bytes.
        return info.sourceDir == null ? 0 : new File(info.sourceDir).length();
    }

    private class LoadAppsTask extends AsyncTask<Void, Void, List<AppScanItem>> {

        @Override
        protected List<AppScanItem> doInBackground(Void... voids) {
            PackageManager pm = getPackageManager();
            List<AppScanItem> apps = new ArrayList<>();
            for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                // FLAG_SYSTEM is also set on updated system apps, so they are skipped along with
                // the built-in ones.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                // The measured size goes into the item's clean-size field, which the adapter shows
                // through getCleanSize; one slow size query per app makes this loop the long part
                // of loading.
                apps.add(new AppScanItem(info.packageName, getAppSize(info), pm.getApplicationLabel(info).toString(), 0));
            }
            return apps;
        }

        @Override
        protected void onPostExecute(List<AppScanItem> apps) {
            // Runs on the main thread. Calling showList afterwards applies whatever sort and
            // search the user set while the list was loading.
            appList = apps;
            showList();
        }
    }

    private class AppListAdapter extends RecyclerView.Adapter<AppViewHolder> {

        private List<AppScanItem> items = new ArrayList<>();

        /**
         * Replaces the reference rather than copying, and notifyDataSetChanged rebinds every
         * visible row.
         */
        void setItems(List<AppScanItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_manager, parent, false);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            // Final so the click listener keeps this row's item. The listener is set again on
            // every bind, so a recycled row opens its new app and not the old one.
            final AppScanItem item = items.get(position);
            holder.nameText.setText(item.getAppName());
            holder.sizeText.setText(FileUtils.formatSize(item.getCleanSize()));
            // Loading into the same ImageView cancels any earlier Picasso request for it, so a
            // fast-scrolled row does not get the previous app's icon.
            picasso.load(AppIconRequestHandler.getIconUri(item.getPackageName())).into(holder.iconImage);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(AppUtils.createAppDetailsIntent(item.getPackageName()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Static and holding only views; the three lookups happen once per inflated row instead of on
     * every bind.
     */
    private static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        TextView nameText, sizeText;

        AppViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.img_app_icon);
            nameText = (TextView) itemView.findViewById(R.id.txt_app_name);
            sizeText = (TextView) itemView.findViewById(R.id.txt_app_size);
        }
    }
}
