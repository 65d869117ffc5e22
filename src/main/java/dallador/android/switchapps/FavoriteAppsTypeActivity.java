package dallador.android.switchapps;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.List;

/**
 * Chooser for one favourite slot. It lists this app's activities of the FavoriteApps.FAV_APPS_TYPE
 * category (choose an app, hide the slot, empty it) and starts the picked one with the slot's
 * position and group.
 */
public class FavoriteAppsTypeActivity extends SherlockListActivity {
	private List<ResolveInfo> types;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackageManager pm = getPackageManager();
		Intent query = new Intent(Intent.ACTION_MAIN);
		query.addCategory(FavoriteApps.FAV_APPS_TYPE);
		query.setPackage(getPackageName());
		types = pm.queryIntentActivities(query, 0);

		String[] labels = new String[types.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = types.get(i).loadLabel(pm).toString();
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ActivityInfo info = types.get(position).activityInfo;
		// The extras carry "app_position" and "app_group" on to the chosen activity.
		Intent intent = new Intent();
		intent.setClassName(info.packageName, info.name);
		intent.putExtras(getIntent());
		startActivity(intent);
		finish();
	}
}
