/*
 * ExpandableRecyclerAdapter from the expandablerecyclerview library flattens the groups and their
 * children into one list. It calls the parent methods for group rows and the child methods for
 * file rows. This adapter only inflates the matching layout and passes the bound object to its
 * holder, which then does the drawing.
 */
package com.belvevo.powercleaner.booster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.adapter.holder.FileGroupViewHolder;
import com.belvevo.powercleaner.booster.adapter.holder.FileItemViewHolder;
import com.belvevo.powercleaner.booster.object.AppScanItem;
import com.belvevo.powercleaner.booster.object.CleanFileGroup;
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

/**
 * Expandable list of duplicate groups: a FileGroupViewHolder per CleanFileGroup and a
 * FileItemViewHolder per file (AppScanItem) in it.
 */
public class DuplicateAdapter extends ExpandableRecyclerAdapter<FileGroupViewHolder, FileItemViewHolder> {

    /**
     * Passed to every holder it creates, since the holders are built with a Context.
     */
    private Context context;
    private LayoutInflater inflater;

    public DuplicateAdapter(Context context, List<CleanFileGroup> groups) {
        // The superclass keeps the groups and expands each one's child list into rows.
        super(groups);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public FileGroupViewHolder onCreateParentViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_duplicate_group, parent, false);
        return new FileGroupViewHolder(view, context);
    }

    @Override
    public FileItemViewHolder onCreateChildViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_duplicate_file, parent, false);
        return new FileItemViewHolder(view, context);
    }

    @Override
    public void onBindParentViewHolder(FileGroupViewHolder holder, int position, ParentListItem parentListItem) {
        // The cast holds because the constructor accepts only CleanFileGroup items as parents.
        holder.bind((CleanFileGroup) parentListItem, position);
    }

    @Override
    public void onBindChildViewHolder(FileItemViewHolder holder, int position, Object childListItem) {
        // Assumes each group's child list holds AppScanItem objects; any other child type would
        // throw ClassCastException here.
        holder.bind((AppScanItem) childListItem, position);
    }
}
