/*
 * Shows the processes collected by LoadBoostActivity as a checkable list and totals the size of
 * the checked ones. On the boost button it kills their background processes and passes the checked
 * positions to BoostFinishActivity. Every view reads the static LoadBoostActivity.processes list,
 * and checkedIndices holds positions into it. The list starts with every position, and each tap
 * toggles both the item's checked flag and its position in the list. Each row bind recomputes the
 * total shown in the header and on the button, and leaves it in boostSizeText, which saveBoostText
 * stores when boosting.
 */
package com.belvevo.powercleaner.booster.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belvevo.powercleaner.booster.MyMainActivity;
import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.util.AppItem;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class BoostActivity extends AppCompatActivity implements
		View.OnClickListener {
	Button boostButton;
	/**
	 * Set on every row bind to the formatted checked total, such as "1.50 MB"; saveBoostText
	 * stores whatever value the latest bind left here.
	 */
	String boostSizeText;
	private Animation bottomTopAnimation, growAnimation;

	private Context context;

	private RecyclerView runningList;

	private Handler handler;
	private ItemAdapter adapter;

	TextView noItemText;
	private RelativeLayout bottomHeader;
	private ImageView appImage1;
	private ImageView appImage2;
	private ImageView appImage3;
	private ImageView appImage4;
	TextView runningAppsCount,ramUsedByApps;
	TextView counterText, suffixText;
	private RelativeLayout appLayout;

	/**
	 * Positions into LoadBoostActivity.processes rather than package names; getCheckedSize and
	 * killBackgroundApps index that list with them, so they match the right apps only while the
	 * list keeps its order.
	 */
	ArrayList<Integer> checkedIndices = new ArrayList<>();
	public static ArrayList<AppItem> runningApps = new ArrayList<>();

	/**
	 * Divides a kilobyte count by 1024 at most twice and prints two decimals without a unit;
	 * sizeUnit uses the same thresholds so the two agree. For example, 1536 gives 1.50, 3145728
	 * gives 3.00 and 512 stays 512.00. String.format uses the default locale, so the decimal
	 * separator can be a comma.
	 */
	private String formatSize(float size) {

		if (size >= 1024) {
			size /= 1024;
			if (size >= 1024) {
				size /= 1024;
			}
		}

		return String.format("%.2f", size);
	}

	/**
	 * Same thresholds as formatSize: below 1024 gives KB, from 1024 gives MB and from 1048576
	 * gives GB.
	 */
	private String sizeUnit(float size) {
		String sizeUnit = "KB";

		if (size >= 1024) {
			sizeUnit = "MB";
			size /= 1024;
			if (size >= 1024) {
				sizeUnit = "GB";
				size /= 1024;
			}
		}

		return sizeUnit;
	}

	/**
	 * Does formatSize and sizeUnit in one pass, so 2048 gives "2.00 MB".
	 */
	private String formatSizeWithUnit(float sizeInKB) {
		String sizeUnit = "KB";
		float size = sizeInKB;

		if (size >= 1024) {
			sizeUnit = "MB";
			size /= 1024;
			if (size >= 1024) {
				sizeUnit = "GB";
				size /= 1024;
			}
		}

		return String.format("%.2f", size) + " " + sizeUnit;
	}

	/**
	 * The toolbar's back arrow reopens MyMainActivity and then finishes this screen, while the
	 * hardware back key in onBackPressed only finishes it.
	 */
	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView textView = (TextView) findViewById(R.id.text_view_toolbar_title);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationIcon(R.drawable.btn_back);
		toolbar.setBackgroundColor(Color.parseColor("#09c392"));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, MyMainActivity.class));
                finish();
            }
        });
		textView.setText(getResources().getString(R.string.phone_boost));
	}

	/**
	 * Stores the text under "Bost1" in the "OPENING_APP_COUNT" preferences; commit writes
	 * synchronously, so the value is saved before onClick calls finish. If no row has been bound
	 * yet, boostSizeText is still null.
	 */
	public void saveBoostText() {

		SharedPreferences prefs = getSharedPreferences("OPENING_APP_COUNT",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor boostedEditor = prefs.edit();
		boostedEditor.putString("Bost1", boostSizeText);
		boostedEditor.commit();
	}

	/**
	 * Adds up the AppItem sizes at the checked positions, in their own unit. A position that
	 * processes no longer has throws; the exception is logged and skipped, so the sum covers only
	 * valid positions. An empty list gives 0.
	 */
	public float getCheckedSize() {
		float sum = 0;
		for (int i = 0; i < checkedIndices.size(); i++) {

			try {
				sum = sum + LoadBoostActivity.processes.get(checkedIndices.get(i)).getSize();

			} catch (Exception e) {
				Log.e("", "" + e.getMessage());
			}
		}
		return sum;
	}

	// Kills background processes of every installed non-system app that is checked in the list,
	// except this one.
	public void killBackgroundApps() {
		// The checked package names are collected first, so each installed app needs only one list
		// lookup; a checked package that isn't installed is never killed.
		List<ApplicationInfo> appList = getPackageManager()
				.getInstalledApplications(0);
		List<String> checkedPackages = new ArrayList<>();
		for (int index : checkedIndices) {
			checkedPackages.add(LoadBoostActivity.processes.get(index).getPackageName());
		}

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String myPackageName = getApplicationContext().getPackageName();
		for (ApplicationInfo appInfo : appList) {
			// FLAG_SYSTEM is the bit value 1, so the masked result is 1 exactly for system apps,
			// and this test skips them.
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
				if (!appInfo.packageName.equals(myPackageName) && checkedPackages.contains(appInfo.packageName)) {
					am.killBackgroundProcesses(appInfo.packageName);

				}
			}
		}

	}

   	@Override
    public void onBackPressed() {
		finish();
	}

	/**
	 * Turns raw touches on the RecyclerView into item taps and long presses through a
	 * GestureDetector, and reports the adapter position of the child under the finger.
	 */
	static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

		private GestureDetector gestureDetector;
		private BoostActivity.ItemClickListener clickListener;

		public RecyclerTouchListener(Context context, final RecyclerView recyclerView,
				final BoostActivity.ItemClickListener clickListener) {
			this.clickListener = clickListener;
			gestureDetector = new GestureDetector(context,
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onSingleTapUp(MotionEvent e) {
							// Returning true makes gestureDetector.onTouchEvent return true when a
							// tap lifts, and that is the case in which onInterceptTouchEvent
							// reports a click.
							return true;
						}

						@Override
						public void onLongPress(MotionEvent e) {
							View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
							if (child != null && clickListener != null) {
								clickListener.onItemLongClick(child,
										recyclerView.getChildAdapterPosition(child));
							}
						}
					});
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
			try {
				// Exceptions from the lookup or the listener are logged and swallowed, and the
				// method returns false, so the RecyclerView keeps its own scrolling and the rows
				// still get the touch.
				View child = rv.findChildViewUnder(e.getX(), e.getY());
				if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
					clickListener.onItemClick(child, rv.getChildAdapterPosition(child));
				}
			} catch (Exception e1) {
				Log.e("", "RamBoosterActivity onInterceptTouchEvent Exception: " + e1.getMessage());
			}
			return false;
		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {

		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

		}
	}

	public interface ItemClickListener {
		void onItemClick(View v, int position);

		void onItemLongClick(View v, int position);
	}

	/**
	 * Rows are read straight from LoadBoostActivity.processes, so the row count and order follow
	 * that static list.
	 */
	public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

		Context context;
		LayoutInflater inflater;


		public ItemAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getItemCount() {
			return LoadBoostActivity.processes.size();
		}

		@Override
		public ItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			// Inflated with no parent, so the layout attributes on the item's root are not
			// resolved against a parent.
			return new ViewHolder(inflater.inflate(R.layout.item_boost, null));
		}

		/**
		 * Besides filling the row, every bind recomputes the checked total for the header number,
		 * its unit and the button text, then stores it in boostSizeText. After
		 * notifyDataSetChanged every visible row repeats this, so the last row bound leaves the
		 * current total.
		 */
		@Override
		public void onBindViewHolder(final ItemAdapter.ViewHolder holder, int position) {
			final AppItem appItem = LoadBoostActivity.processes.get(position);

			holder.titleView.setText(appItem.getTitle());
			holder.sizeView.setText(formatSizeWithUnit(appItem.getSize()));

			holder.iconView.setBackgroundDrawable(appItem.icon);

            if (appItem.isChecked()) {

				holder.checkBox.setChecked(true);
				if (!(checkedIndices.size() == 0)) {
					counterText.setText(formatSize(getCheckedSize()));
					suffixText.setText(sizeUnit(getCheckedSize()));
					boostButton.setText(getResources().getString(R.string.boost) + " " + formatSizeWithUnit(getCheckedSize()));


				} else {
					counterText.setText(formatSize(getCheckedSize()));
					suffixText.setText(sizeUnit(getCheckedSize()));
					boostButton.setText(getResources().getString(R.string.boost)+ " " + formatSizeWithUnit(getCheckedSize()));
				}

				boostSizeText = formatSizeWithUnit(getCheckedSize());

			} else {
				holder.checkBox.setChecked(false);
				if (!(checkedIndices.size() == 0)) {


					counterText.setText(formatSize(getCheckedSize()));
					suffixText.setText(sizeUnit(getCheckedSize()));
					boostButton.setText(getResources().getString(R.string.boost)+ " " + formatSizeWithUnit(getCheckedSize()));


				} else {

					counterText.setText(formatSize(getCheckedSize()));


					suffixText.setText(sizeUnit(getCheckedSize()));

					boostButton.setText(getResources().getString(R.string.boost)+ " " + formatSizeWithUnit(getCheckedSize()));

				}

				boostSizeText = formatSizeWithUnit(getCheckedSize());
			}

		}

		/**
		 * Looks up the row's views once, when the holder is created, so binds only set their
		 * values.
		 */
		class ViewHolder extends RecyclerView.ViewHolder {

			private final CheckBox checkBox;
			private final TextView titleView, sizeView;
			private final ImageView iconView;

			public ViewHolder(View view) {
				super(view);
				titleView = (TextView) view.findViewById(R.id.app_title);
				iconView = (ImageView) view.findViewById(R.id.app_icon);
				sizeView = (TextView) view.findViewById(R.id.app_size);
				checkBox = (CheckBox) view.findViewById(R.id.check_box);
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// checkedIndices is passed to BoostFinishActivity under "checkedContacts", and that
		// activity reads the same key. The checked apps' background processes are killed here
		// first, and the text is saved before finish().
		case R.id.btn_boost_now:
			Intent i = new Intent(getApplicationContext(), BoostFinishActivity.class);
			Bundle extras = new Bundle();
			extras.putIntegerArrayList("checkedContacts", checkedIndices);
			killBackgroundApps();
			i.putExtras(extras);
			startActivity(i);
			saveBoostText();
			finish();

			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boost_activity);
		setupToolbar();

		// Starts Crashlytics and records a non-fatal exception labelled "BoostFragment" each time
		// this screen is created.
		Fabric.with(this, new Crashlytics());
		Crashlytics.logException(new Exception("BoostFragment"));

		context = this;

		handler = new Handler();

		noItemText = (TextView) findViewById(R.id.noItemTxt);
		noItemText.setVisibility(View.GONE);

		runningAppsCount = (TextView) findViewById(R.id.running_apps_count);
		ramUsedByApps = (TextView) findViewById(R.id.ram_used_by_apps);
		counterText = (TextView) findViewById(R.id.textCounter);
		suffixText = (TextView) findViewById(R.id.sufix);
		bottomHeader=(RelativeLayout) findViewById(R.id.bottomHeader);
		boostButton = (Button) findViewById(R.id.btn_boost_now);
		boostButton.setOnClickListener(this);
		appLayout=(RelativeLayout) findViewById(R.id.appLay);

		growAnimation= AnimationUtils.loadAnimation(context, R.anim.grow_from_middle);
		bottomTopAnimation=AnimationUtils.loadAnimation(this, R.anim.bottomtop);

		runningAppsCount.setText(""+LoadBoostActivity.processes.size());


		try{
			appImage1 = (ImageView) findViewById(R.id.appImg1);
			appImage2 = (ImageView) findViewById(R.id.appImg2);
			appImage3 = (ImageView) findViewById(R.id.appImg3);
			appImage4 = (ImageView) findViewById(R.id.appImg4);
			// Shows the icons of the first four processes. With fewer than four, the first get
			// past the end throws; the catch logs it and the images already set stay.
			appImage1.setImageDrawable(LoadBoostActivity.processes.get(0).getIcon());
			appImage2.setImageDrawable(LoadBoostActivity.processes.get(1).getIcon());
			appImage3.setImageDrawable(LoadBoostActivity.processes.get(2).getIcon());
			appImage4.setImageDrawable(LoadBoostActivity.processes.get(3).getIcon());
		}catch(Exception e){
			Log.d("RamBooster","Set AppLay Images Exception: "+e.getMessage());
		}

		// setElevation exists only from API 21 (Lollipop), so older devices skip the shadow.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			bottomHeader.setElevation(10f);
		}

		runningList = (RecyclerView) findViewById(R.id.runningList);
		runningList.setLayoutManager(new LinearLayoutManager(context));
		adapter = new ItemAdapter(context);
		runningList.setAdapter(adapter);

		// Every position starts checked; five processes give [0, 1, 2, 3, 4].
		for (int i = 0; i < LoadBoostActivity.processes.size(); i++){
			checkedIndices.add(i);
		}

		runningList.addOnItemTouchListener(new RecyclerTouchListener(context,
                runningList, new BoostActivity.ItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						final AppItem appItem = LoadBoostActivity.processes.get(position);
						// Flips the item's flag, mirrors the change in checkedIndices, then
						// rebinds all rows so the totals refresh.
						appItem.setChecked(!appItem.isChecked());
						if (appItem.isChecked() == true) {

							checkedIndices.add(position);

						} else {

							// The Integer cast selects List.remove(Object), which removes the
							// value equal to position; without it, remove(int) would drop the
							// element at that index instead.
							checkedIndices.remove((Integer) position);
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onItemLongClick(View view, int position) {
						// no action required here.
					}
				}));

		// Both reveals run on the main thread through the same handler: the app-icon layout grows
		// in after 1 s and the boost button slides up after 2 s.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				boostButton.setAnimation(bottomTopAnimation);
				boostButton.startAnimation(bottomTopAnimation);
				boostButton.setVisibility(View.VISIBLE);
			}
		}, 2000);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				appLayout.setAnimation(growAnimation);
				appLayout.startAnimation(growAnimation);
				appLayout.setVisibility(View.VISIBLE);
			}
		},1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
