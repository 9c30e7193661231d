/*
 * Fills the shared intro layout with the welcome title and text only, leaving the layout's button
 * untouched.
 */
package com.belvevo.powercleaner.booster.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import agency.tango.materialintroscreen.SlideFragment;

import com.belvevo.powercleaner.booster.R;

/**
 * First intro slide: what the app lock does.
 */
public class WelcomeSlide extends SlideFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View view = inflater.inflate(R.layout.slide_intro, container, false);
        ((TextView) view.findViewById(R.id.slide_title)).setText(R.string.intro_welcome_title);
        ((TextView) view.findViewById(R.id.slide_description)).setText(R.string.intro_welcome_text);
        return view;
    }
}
