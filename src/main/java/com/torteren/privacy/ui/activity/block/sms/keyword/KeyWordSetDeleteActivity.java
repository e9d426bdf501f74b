/*
 * Shows a fixed list of keyword rows built from string resources through a SimpleAdapter; nothing
 * is read from storage.
 */
package com.torteren.privacy.ui.activity.block.sms.keyword;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.torteren.privacy.R;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyWordSetDeleteActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keyword_set_delete_list);

		showViewBlacklist();
	}

	private void showViewBlacklist() {

		ListView list = (ListView) findViewById(R.id.KeyWordDeleteListView);
		// The str_myname text is both the map key and the adapter's single from entry, so each
		// row's value lands in the R.id.name view.
		SimpleAdapter mSchedule = new SimpleAdapter(this, getData(),
				R.layout.keyword_set_delete_list_item,
				new String[] { getText(R.string.str_myname).toString() },
				new int[] { R.id.name });

		list.setAdapter(mSchedule);

		list.setCacheColorHint(0);

	}

	private ArrayList<HashMap<String, Object>> getData() {

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();

		// Map 1
		map.put(getText(R.string.str_myname).toString(), getText(
				R.string.str_test_phonename).toString());
		list.add(map);

		// One row holds the plain test text and nine more append 0 to 8 to it, ten rows in all.
		int num = 9;

		// use for loop generate listview contents
		for (int i = 0; i < num; i++) {
			map = new HashMap<String, Object>();
			map.put(getText(R.string.str_myname).toString(),
					getText(R.string.str_test_phonename).toString() + i);
			list.add(map);
		}

		return list;
	}
}
