/*
 * Feeds the library's expandable RecyclerView adapter with CleanKindGroup parents, each showing
 * its AppScanItem children when expanded. The library flattens groups and children into one list
 * and calls the create and bind hooks below. A parent row gets a holder that expands when its main
 * row is tapped, and a child row gets a holder that also receives the context.
 */
package com.belvevo.powercleaner.booster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.adapter.holder.AppItemViewHolder;
import com.belvevo.powercleaner.booster.adapter.holder.ScanItemViewHolder;
import com.belvevo.powercleaner.booster.object.AppScanItem;
import com.belvevo.powercleaner.booster.object.CleanKindGroup;
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

/**
 * The junk list: one expandable row per clean kind (ScanItemViewHolder) with its items below it
 * (AppItemViewHolder). Children are bound with their position in the whole list.
 */
public class ExpandableAdapter extends ExpandableRecyclerAdapter<ScanItemViewHolder, AppItemViewHolder> {
    private Context context;
    private LayoutInflater inflater;

    public ExpandableAdapter(Context context, List<CleanKindGroup> groups) {
        // The library keeps these as the parent list; each must be a CleanKindGroup, because the
        // parent bind casts to it.
        super(groups);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ScanItemViewHolder onCreateParentViewHolder(ViewGroup parent) {
        // Inflated against the parent without attaching, so the RecyclerView adds the row itself
        // and the layout params come from the list.
        ScanItemViewHolder holder = new ScanItemViewHolder(inflater.inflate(R.layout.item_scan_group, parent, false));
        holder.setMainItemClickToExpand();
        return holder;
    }

    @Override
    public AppItemViewHolder onCreateChildViewHolder(ViewGroup parent) {
        return new AppItemViewHolder(inflater.inflate(R.layout.item_scan_app, parent, false), context);
    }

    @Override
    public void onBindParentViewHolder(ScanItemViewHolder holder, int position, ParentListItem parentListItem) {
        holder.bind((CleanKindGroup) parentListItem);
    }

    @Override
    public void onBindChildViewHolder(AppItemViewHolder holder, int position, Object childListItem) {
        // Each child object must be an AppScanItem, or this cast throws.
        holder.bind((AppScanItem) childListItem, position);
    }
}
