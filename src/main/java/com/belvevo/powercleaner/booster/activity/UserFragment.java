package com.belvevo.powercleaner.booster.activity;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belvevo.powercleaner.booster.MyMainActivity;
import com.belvevo.powercleaner.booster.R;

/**
 * Third tab: the navigation drawer's entries as buttons. Each button has the id of its drawer item
 * and is handled like that item, by MyMainActivity.onNavigationItemSelected.
 */
public class UserFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.user_fragment, container, false);
		// The cast fails under any other host activity, and nav_view must already be in the
		// activity's layout when this view is created.
		final MyMainActivity activity = (MyMainActivity) getActivity();
		Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			// Every drawer item needs a view with the same id in user_fragment; otherwise
			// findViewById returns null and this line throws.
			rootView.findViewById(item.getItemId()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.onNavigationItemSelected(item);
				}
			});
		}
		return rootView;
	}
}
