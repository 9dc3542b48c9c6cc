/*
 * Shows the fixed colour list in a grid through ColorAdapter, which paints each cell with its
 * resolved colour. A tap resolves the same resource to a colour value, commits it under
 * Global.COLOR_KEY in the default preferences and closes the screen.
 */
package com.welletra.daldenia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * Plus only: a grid of the app's colours. A tap stores the colour as the design colour, which
 * Settings, ManageFolders and Upgrade read for their action bars.
 */
public class DesignActivity extends Activity {

	/**
	 * Colour resource IDs; grid position i shows and stores COLORS[i], so the order here is the
	 * order on screen.
	 */
	private static final int[] COLORS = { R.color.holo_blue_darker, R.color.holo_blue, R.color.turquoise,
			R.color.holo_green, R.color.holo_orange, R.color.holo_red, R.color.pomegranate,
			R.color.holo_purple, R.color.magenta, R.color.brown, R.color.instabrown, R.color.midnight };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_design);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		GridView grid = (GridView) findViewById(R.id.colors);
		grid.setAdapter(new ColorAdapter(this));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(DesignActivity.this).edit();
				// Stores the resolved colour value, not the resource ID.
				editor.putInt(Global.COLOR_KEY, getResources().getColor(COLORS[position]));
				// commit writes synchronously, so the value is saved before finish returns to the
				// previous screen.
				editor.commit();
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class ColorAdapter extends BaseAdapter {
		private Context context;

		public ColorAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return COLORS.length;
		}

		@Override
		public Object getItem(int position) {
			return COLORS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled cell is reused and only its colour is set again.
			if (v == null)
				v = LayoutInflater.from(context).inflate(R.layout.design_item, parent, false);
			v.findViewById(R.id.color).setBackgroundColor(getResources().getColor(COLORS[position]));
			return v;
		}
	}
}
