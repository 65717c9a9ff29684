/*
 * Activity that binds to the ProximityControl service in onCreate and fills its list only once the
 * connection arrives. It uses the service's loadAppsToCycle(true) list, an adapter created as an
 * inner instance of the service, and a LoadIconsTask that fetches icons afterwards. The adapter is
 * also stored in the service's mAdapter field. The bind in onCreate is matched by the unbind in
 * onDestroy.
 */
package com.AlnoRo.WaveControlLibrary;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

/**
 * The recently used apps, as the service finds them for cycling. A tap launches one. Opened by
 * the cycle-apps command with extras highlight and title, it marks the app just switched to.
 */
public class RecentAppsActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect.
	 */
	ProximityControl mProximityControl;
	ListView mAppsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pickapp);
		mAppsList = (ListView) findViewById(R.id.appslist);
		// Single choice mode lets the highlight below mark exactly one row.
		mAppsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mAppsList.setOnItemClickListener(this);
		bindService(new Intent(this, ProximityControl.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unbindService(mConnection);
		super.onDestroy();
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mProximityControl = ((ProximityControl.MyBinder) service).getService();
			List<App> apps = mProximityControl.loadAppsToCycle(true);
			ProximityControl.AppListAdapter adapter = mProximityControl.new AppListAdapter(RecentAppsActivity.this);
			adapter.setListItems(apps);
			mAppsList.setAdapter(adapter);
			mProximityControl.mAdapter = adapter;
			mProximityControl.new LoadIconsTask().execute(apps.toArray(new App[0]));

			// If several apps share the title, each match is checked in turn. In single choice
			// mode the last match ends up marked. A missing title extra matches nothing, because
			// equals(null) is false.
			if (getIntent().getBooleanExtra("highlight", false)) {
				String title = getIntent().getStringExtra("title");
				for (int i = 0; i < apps.size(); i++) {
					if (apps.get(i).getTitle().equals(title)) {
						mAppsList.setItemChecked(i, true);
						mAppsList.setSelection(i);
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mProximityControl = null;
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		App app = (App) parent.getItemAtPosition(position);
		// Returns null for a package with no launcher entry. In that case nothing starts, but the
		// screen still closes.
		Intent i = getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (i != null) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
		// The list closes after any tap, whether or not an app was launched.
		finish();
	}
}
