/*
 * Feeds a list of color strings to an Android list view, drawing each entry as a colored image and
 * passing a tapped entry's string to the callback given at construction. getCount sizes the view
 * from that list, getView binds one cell, and updatePalette asks the view to redraw after the list
 * changes.
 */
package com.renmevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renmevan.R;

import java.util.List;

public class PaletteAdapter extends BaseAdapter {

	private Context context;
	private List<String> colorList;
	private DataTransferInterface dataTransferInterface;

	public PaletteAdapter(Context context, List<String> colorArrayList,
			DataTransferInterface dataTransferInterface ) {

		this.context = context;
		this.colorList = colorArrayList;
		this.dataTransferInterface = dataTransferInterface;
	}

	public final String getItem(int pos) {
		return null;
	}

	public final long getItemId(int pos) {
		return 0;
	}

	public boolean isEnabled(int pos) {
		return true;
	}

	public int getCount() {
		return colorList.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View grid;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			grid = inflater.inflate(R.layout.drawer_list_item, null);
		} else {
			grid = convertView;
		}

		ImageView palette = (ImageView) grid.findViewById(R.id.colorView);
		final String color = colorList.get(position);

		// Each string must be a decimal integer color, such as "-65536" for opaque red; any other
		// text makes parseInt throw.
		palette.setBackgroundColor(Integer.parseInt(color));

		palette.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataTransferInterface.setValues(color);
			}
		});

		return grid;
	}

	public void updatePalette() {
		notifyDataSetChanged();
	}

}
