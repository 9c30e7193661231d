/*
 * A plain RecyclerView adapter over the list it receives. Each row shows the folder path kept in
 * its item.
 */
package com.belvevo.powercleaner.booster.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.object.AppScanItem;

import java.util.ArrayList;

/**
 * Lists the empty folders found by the scan; each item's package name field holds the folder path.
 */
public class EmptyFolderAdapter extends RecyclerView.Adapter<EmptyFolderAdapter.FolderHolder> {
    /**
     * The caller's list itself, not a copy. After the caller changes it, the caller must notify
     * this adapter.
     */
    private ArrayList<AppScanItem> emptyFolders;

    public EmptyFolderAdapter(ArrayList<AppScanItem> emptyFolders) {
        this.emptyFolders = emptyFolders;
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_empty_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(FolderHolder holder, int position) {
        // The path is stored in the package-name field, so getPackageName is the value shown here.
        holder.pathText.setText(emptyFolders.get(position).getPackageName());
    }

    @Override
    public int getItemCount() {
        return emptyFolders.size();
    }

    static class FolderHolder extends RecyclerView.ViewHolder {
        TextView pathText;

        FolderHolder(View itemView) {
            super(itemView);
            // Looked up once per inflated row and reused on every bind.
            pathText = itemView.findViewById(R.id.txt_folder_path);
        }
    }
}
