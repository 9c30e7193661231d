/*
 * Builds the accessibility slide from the shared intro layout: it sets the title and text, then
 * makes the layout's button visible and wires it up. The welcome and final slides use the same
 * layout but never touch that button.
 */
package com.belvevo.powercleaner.booster.views;

import android.content.Intent;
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
 * Intro slide for turning on the app lock's accessibility service, with a button to the
 * accessibility settings. AppIntroActivity adds it only while the service is off.
 */
public class AccessibilityPermissionSlide extends SlideFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slide_intro, container, false);
        ((TextView) view.findViewById(R.id.slide_title)).setText(R.string.intro_accessibility_title);
        ((TextView) view.findViewById(R.id.slide_description)).setText(R.string.intro_accessibility_text);
        Button button = (Button) view.findViewById(R.id.slide_button);
        // The button is made visible here because this slide is the one that needs it, while the
        // other slides that share the layout leave it as the layout defines it.
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.intro_accessibility_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only opens the system's list of accessibility settings. Nothing here
                // checks afterwards whether the user turned the service on.
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            }
        });
        return view;
    }
}
