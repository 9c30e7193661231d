/*
 * Inflates a grid of twelve feature tiles and makes every tile, and the icon and label inside it,
 * start the screen for that feature. onCreateView does all of the work in one pass: it inflates
 * the layout, looks up 36 views into the fields, hides the flashlight tile where the device has no
 * camera flash, and attaches the click handlers. Most handlers open a fixed activity. The boost,
 * junk and cooler handlers read static flags in AppUtils when they are clicked, so whatever
 * another screen last left in those flags decides which screen opens.
 */
package com.belvevo.powercleaner.booster.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.util.AppUtils;

/**
 * The fragment keeps no state beyond view references, and it sets them again each time its view is
 * created, so the fields only point at live views between onCreateView and the destruction of that
 * view.
 */
public class FeatureGridFragment extends Fragment {
	/**
	 * Icons sit inside the tiles, but each one gets its own listener further down. Setting a click
	 * listener makes a view clickable, and a clickable child takes the touch itself instead of
	 * passing it to its parent tile.
	 */
	ImageView applockIcon, systemInfoIcon, fastChargerIcon, batterySaverIcon,
			batteryGraphIcon, phoneBoostIcon, junkFileIcon, appManagerIcon,
			filesIcon, cpuCoolerIcon, compassIcon, flashlightIcon;
	/**
	 * The labels are wired the same way as the icons, so a tap on the text starts the same screen
	 * as a tap on the rest of the tile.
	 */
	TextView applockLabel, systemInfoLabel, fastChargerLabel, batterySaverLabel,
			batteryGraphLabel, phoneBoostLabel, junkFileLabel, appManagerLabel,
			filesLabel, cpuCoolerLabel, compassLabel, flashlightLabel;
	/**
	 * The tiles are the containers for each feature. Only flashlightTile has its visibility
	 * changed here; the other eleven stay as the layout defines them.
	 */
	RelativeLayout applockTile, systemInfoTile, fastChargerTile,
			batterySaverTile, batteryGraphTile, phoneBoostTile, junkFileTile,
			appManagerTile, filesTile, cpuCoolerTile, compassTile,
			flashlightTile;  
	
	/**
	 * Holds the inflated layout so that all the findViewById lookups resolve against it, and it is
	 * the value that onCreateView returns.
	 */
	private View rootView;

	/**
	 * Runs each time the fragment needs a view. Lookups must finish before any listener is set,
	 * since every set call below dereferences a field filled in here and would throw if an id were
	 * missing from the layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false for attachToRoot leaves it to the fragment manager to add the returned
		// view to container; attaching it here as well would add it twice.
		rootView = inflater
				.inflate(R.layout.work_activity, container, false);
		
		// These assignments rely on the generic findViewById, which infers the view type from the
		// field, so no casts are written; a mismatched view type would fail with a
		// ClassCastException at the assignment.
		applockTile = rootView.findViewById(R.id.re_applock);
		systemInfoTile = rootView.findViewById(R.id.re_systeminfo);
		fastChargerTile = rootView.findViewById(R.id.re_fastcharger);
		batterySaverTile = rootView.findViewById(R.id.re_batterysaver);
		batteryGraphTile = rootView.findViewById(R.id.re_batterygraph);
		phoneBoostTile = rootView.findViewById(R.id.re_phoneboost);
		junkFileTile = rootView.findViewById(R.id.re_junkfile);
		appManagerTile = rootView.findViewById(R.id.re_appmanager);
		filesTile = rootView.findViewById(R.id.re_files);
		cpuCoolerTile = rootView.findViewById(R.id.re_cpucooler);
		compassTile = rootView.findViewById(R.id.re_compass);
		flashlightTile = rootView.findViewById(R.id.re_flashlight);
		
		// Icon ids follow the img_ prefix and mirror the re_ tile ids above, one for each of the
		// twelve features.
		applockIcon = rootView.findViewById(R.id.img_applock);
		systemInfoIcon = rootView.findViewById(R.id.img_systeminfo);
		fastChargerIcon = rootView.findViewById(R.id.img_fastcharger);
		batterySaverIcon = rootView.findViewById(R.id.img_batterysaver);
		batteryGraphIcon = rootView.findViewById(R.id.img_batterygraph);
		phoneBoostIcon = rootView.findViewById(R.id.img_phoneboost);
		junkFileIcon = rootView.findViewById(R.id.img_junkfile);
		appManagerIcon = rootView.findViewById(R.id.img_appmanager);
		filesIcon = rootView.findViewById(R.id.img_files);
		cpuCoolerIcon = rootView.findViewById(R.id.img_cpucooler);
		compassIcon = rootView.findViewById(R.id.img_compass);
		flashlightIcon = rootView.findViewById(R.id.img_flashlight);
		
		// Label ids use the txt_ prefix in the same feature order as the tiles and icons.
		applockLabel = rootView.findViewById(R.id.txt_applock);
		systemInfoLabel = rootView.findViewById(R.id.txt_systeminfo);
		fastChargerLabel = rootView.findViewById(R.id.txt_fastcharger);
		batterySaverLabel = rootView.findViewById(R.id.txt_batterysaver);
		batteryGraphLabel = rootView.findViewById(R.id.txt_batterygraph);
		phoneBoostLabel = rootView.findViewById(R.id.txt_phoneboost);
		junkFileLabel = rootView.findViewById(R.id.txt_junkfile);
		appManagerLabel = rootView.findViewById(R.id.txt_appmanager);
		filesLabel = rootView.findViewById(R.id.txt_files);
		cpuCoolerLabel = rootView.findViewById(R.id.txt_cpucooler);
		compassLabel = rootView.findViewById(R.id.txt_compass);
		flashlightLabel = rootView.findViewById(R.id.txt_flashlight);
		
		// Hide the flashlight tile on devices without a camera flash
		if (!getActivity().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {
			// GONE, unlike INVISIBLE, also frees the tile's space in the layout, so the tiles
			// around it can take up the room. The listeners below are still attached but cannot be
			// reached while the tile is hidden.
			flashlightTile.setVisibility(View.GONE);
		}
 
		// Each of the three flashlight handlers builds a fresh explicit Intent for
		// FlashlightActivity from the hosting activity as context.
		flashlightTile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						FlashlightActivity.class));
			}
		});
		
		flashlightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), FlashlightActivity.class));
			}
		});
		
		flashlightLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), FlashlightActivity.class));
			}
		});

		// LockActivity opens from the tile, icon or label alike; the three handlers are separate
		// objects but do the same thing.
		applockTile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), LockActivity.class));
			}
		});
		applockIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), LockActivity.class));
			}
		});
		applockLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), LockActivity.class));
			}
		});

		// Opens SystemActivity with no extras; the same holds for the icon and label listeners
		// after it.
		systemInfoTile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SystemActivity.class));
			}
		});
		systemInfoIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SystemActivity.class));
			}
		});
		systemInfoLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SystemActivity.class));
			}
		});

		// Opens SettingFastActivity. The intents here carry no data, so the target screen gets
		// nothing from this fragment beyond being started.
		fastChargerTile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						SettingFastActivity.class));
			}
		});
		fastChargerIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SettingFastActivity.class));
			}
		});
		fastChargerLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SettingFastActivity.class));
			}
		});

		// Opens SaverModeActivity from any of the three views.
		batterySaverTile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SaverModeActivity.class));
			}
		});
		batterySaverIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SaverModeActivity.class));
			}
		});
		batterySaverLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SaverModeActivity.class));
			}
		});

		// Uses an implicit intent, so the system, not this app, picks the screen that shows
		// battery usage.
		batteryGraphTile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						Intent.ACTION_POWER_USAGE_SUMMARY);
				// setFlags replaces any flags already on the intent rather than adding to them.
				// With this flag the system screen is started in a new task instead of on this
				// app's back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		batteryGraphIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						Intent.ACTION_POWER_USAGE_SUMMARY);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		batteryGraphLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						Intent.ACTION_POWER_USAGE_SUMMARY);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		phoneBoostTile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choice rests on AppUtils.phoneBoosted as read at click time. When set, the
				// loading screen is skipped and BoostResultActvity opens directly, with no custom
				// transition. The icon and label handlers below repeat this branch, so any change
				// must be made in all three.
				if (AppUtils.phoneBoosted)
					startActivity(new Intent(getActivity(),
							BoostResultActvity.class));
				else {
					// Only this branch gets the push_left transition. BoostResultActvity opens
					// with the default animation.
					startActivity(new Intent(getActivity(),
							LoadBoostActivity.class));
					// overridePendingTransition must follow startActivity directly, because it
					// applies to the transition that call has just queued.
					getActivity().overridePendingTransition(
							R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});
		phoneBoostIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.phoneBoosted)
					startActivity(new Intent(getActivity(),
							BoostResultActvity.class));
				else {
					startActivity(new Intent(getActivity(),
							LoadBoostActivity.class));
					getActivity().overridePendingTransition(
							R.anim.push_left_in,
							R.anim.push_left_out);
				}

			}
		});
		phoneBoostLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.phoneBoosted)
					startActivity(new Intent(getActivity(),
							BoostResultActvity.class));
				else {
					startActivity(new Intent(getActivity(),
							LoadBoostActivity.class));
					getActivity().overridePendingTransition(
							R.anim.push_left_in,
							R.anim.push_left_out);
				}

			}
		});

		junkFileTile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AppUtils.junkCleaned, not the SDK check, is tested first. When it is set,
				// ResutJunkActivity opens whatever the platform version is. The three junk
				// handlers must stay in step.
				if (AppUtils.junkCleaned)
					startActivity(new Intent(getActivity(),
							ResutJunkActivity.class));
				else {
					// VERSION_CODES.O is API level 26. For example, a device on API 25 with
					// junkCleaned false goes to JunkFileActivity, and one on API 28 goes to
					// LoadingJunkActivity.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						startActivity(new Intent(getActivity(),
								LoadingJunkActivity.class));
					else
						startActivity(new Intent(getActivity(),
								JunkFileActivity.class));
				}
			}
		});
		junkFileIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.junkCleaned)
					startActivity(new Intent(getActivity(),
							ResutJunkActivity.class));
				else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						startActivity(new Intent(getActivity(),
								LoadingJunkActivity.class));
					else
						startActivity(new Intent(getActivity(),
								JunkFileActivity.class));
				}
			}
		});
		junkFileLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.junkCleaned)
					startActivity(new Intent(getActivity(),
							ResutJunkActivity.class));
				else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						startActivity(new Intent(getActivity(),
								LoadingJunkActivity.class));
					else
						startActivity(new Intent(getActivity(),
								JunkFileActivity.class));
				}
			}
		});

		// Opens AppManagerActivity from the tile, its icon or its label, with no conditions.
		appManagerTile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						AppManagerActivity.class));
			}
		});
		appManagerIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						AppManagerActivity.class));
			}
		});
		appManagerLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						AppManagerActivity.class));
			}
		});

		// The files tile leads to DuplicateActivity, whatever the ids and labels are named.
		filesTile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						DuplicateActivity.class));
			}
		});
		filesIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						DuplicateActivity.class));
			}
		});
		filesLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						DuplicateActivity.class));
			}
		});

		// Opens CompassActivity; unlike the flashlight, this tile is not hidden on any hardware
		// check.
		compassTile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						CompassActivity.class));
			}
		});
		compassIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						CompassActivity.class));
			}
		});
		compassLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						CompassActivity.class));
			}
		});

		// There is no version check and no custom transition on this path, so the only input to
		// the choice is the static flag.
		cpuCoolerTile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is chosen by AppUtils.cpuCooled, a different flag from the boost
				// and junk tiles. When it is set, CoolResultActivity opens directly in place of
				// LoadCoolActivity. The icon and label handlers repeat the same test.
				if (AppUtils.cpuCooled)
					startActivity(new Intent(getActivity(),
							CoolResultActivity.class));
				else
					startActivity(new Intent(getActivity(),
							LoadCoolActivity.class));
			}
		});
		cpuCoolerIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.cpuCooled)
					startActivity(new Intent(getActivity(),
							CoolResultActivity.class));
				else
					startActivity(new Intent(getActivity(),
							LoadCoolActivity.class));
			}
		});
		// Last of the three cooler handlers; it must keep the same flag test as the tile and icon,
		// or taps on the label would open a different screen.
		cpuCoolerLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.cpuCooled)
					startActivity(new Intent(getActivity(),
							CoolResultActivity.class));
				else
					startActivity(new Intent(getActivity(),
							LoadCoolActivity.class));
			}
		});

		// The same view held in rootView is returned, so the fragment manager shows the grid with
		// all its listeners in place.
		return rootView;
	}

}
