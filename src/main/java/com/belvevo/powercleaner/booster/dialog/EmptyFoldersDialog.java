package com.belvevo.powercleaner.booster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.adapter.EmptyFolderAdapter;
import com.belvevo.powercleaner.booster.object.AppScanItem;

import java.util.ArrayList;

/**
 * Lists empty folders in a dialog sized to three quarters of the screen width and half its height.
 * If the list is empty, it shows a no-empty-folders message instead. The close button dismisses
 * it.
 */
public class EmptyFoldersDialog extends Dialog {
    public Activity activity;
    public Context context;
    /**
     * The caller's list is held by reference and must not be null, since size() is called on it.
     */
    private ArrayList<AppScanItem> emptyFolders;

    public EmptyFoldersDialog(Activity activity, ArrayList<AppScanItem> emptyFolders) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.emptyFolders = emptyFolders;
    }

    public void setupViews() {
        // This needs the content view already set, which is why onCreate calls it after
        // setContentView.
        if (emptyFolders.size() == 0) {
            ((TextView) findViewById(R.id.txt_no_empty_folder)).setVisibility(View.VISIBLE);
        } else {
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.empty_folders_recycler_view);
            // The default LinearLayoutManager gives a vertical list.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
            recyclerView.setLayoutManager(linearLayoutManager);
            EmptyFolderAdapter emptyFolderAdapter = new EmptyFolderAdapter(emptyFolders);
            recyclerView.setAdapter(emptyFolderAdapter);
        }

        ((ImageButton) findViewById(R.id.img_btn_close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_empty_folders);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Get screen size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        // Set dialog width
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes keeps the window's other settings, so only the size
        // changes.
        layoutParams.copyFrom(getWindow().getAttributes());
        // The division happens first: a width of 1080 gives 270 * 3 = 810, and 1081 also gives
        // 810, because the remainder is dropped.
        layoutParams.width = screenWidth / 4 * 3;
        // A height of 1920 gives 960, half the screen.
        layoutParams.height = height / 2;

        getWindow().setAttributes(layoutParams);

        setupViews();
    }
}
