package com.belvevo.powercleaner.booster.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.c.a_2;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.event.ItemCheckEvent;
import com.belvevo.powercleaner.booster.event.ItemClickEvent;
import com.belvevo.powercleaner.booster.object.CleanItem;
import com.belvevo.powercleaner.booster.util.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds one app row; checkbox and row taps are posted as events carrying the bound position and
 * scan kind.
 */
public class AppItemViewHolder extends a_2 {

    private View rootView;

    public ImageView iconImage;
    public TextView nameText, sizeText;
    public CheckBox checkBox;
    public Context context;

    public AppItemViewHolder(View itemView, Context context) {
        super(itemView);
        this.rootView = itemView;
        this.context = context;
        iconImage = itemView.findViewById(R.id.iconApp);
        nameText = itemView.findViewById(R.id.appName);
        sizeText = itemView.findViewById(R.id.sizeDataClean);
        checkBox = itemView.findViewById(R.id.checkBoxApp);
    }

    public void bind(final CleanItem item, final int position) {
        // With no stored icon, the icon is looked up by package name on each bind.
        if (item.getIcon() == null) {
            iconImage.setImageDrawable(Utils.getAppIcon(item.getPackageName(), context));
        } else {
            iconImage.setImageDrawable(item.getIcon());
        }
        nameText.setText(item.getAppName());
        sizeText.setText(Utils.formatSize(item.getCleanSize()));
        checkBox.setChecked(item.isClean());

        // The posted flag is the inverse of the model's clean flag, not the checkbox's new state.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position is captured at bind time, so the event refers to the adapter position
                // this row had when bound.
                if (item.isClean()) {
                    EventBus.getDefault().post(new ItemCheckEvent(false, position, item.getAppScanKind()));
                } else {
                    EventBus.getDefault().post(new ItemCheckEvent(true, position, item.getAppScanKind()));
                }
            }
        });

        // A tap on the whole row posts a click event separate from the check toggle.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ItemClickEvent(position, item.getAppScanKind()));
            }
        });
    }
}
