package com.belvevo.powercleaner.booster.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import agency.tango.materialintroscreen.SlideFragment;

import com.belvevo.powercleaner.booster.R;

/**
 * Intro slide for the permission to draw over other apps, with a button to its settings screen.
 * AppIntroActivity adds it only on API 23 and above while the permission is missing.
 */
public class OverlayPermissionSlide extends SlideFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slide_intro, container, false);
        ((TextView) view.findViewById(R.id.slide_title)).setText(R.string.intro_overlay_title);
        ((TextView) view.findViewById(R.id.slide_description)).setText(R.string.intro_overlay_text);
        Button button = (Button) view.findViewById(R.id.slide_button);
        // The shared layout's button is shown only on slides that need it.
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.intro_overlay_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package URI opens this app's own overlay page rather than the list of all
                // apps; this settings action exists only from API 23, which is why the slide is
                // limited to it.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName())));
            }
        });
        return view;
    }
}
