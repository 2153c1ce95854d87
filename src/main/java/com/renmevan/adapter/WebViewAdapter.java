/*
 * Shows each Chart as a small WebView cell that loads the chart's HTML file and is tinted by the
 * chart's status flag. An inner gesture listener handles each cell: a long press flips the status
 * and recolors the cell, and a double tap opens ChartMakerActivity with the file URL kept in the
 * WebView's tag. The list passed in is used directly, so status changes made here reach the
 * caller's list.
 */
package com.renmevan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;

import com.renmevan.ChartMakerActivity;
import com.renmevan.R;
import com.renmevan.vo.Chart;

import java.util.ArrayList;

public class WebViewAdapter extends BaseAdapter {

	private ArrayList<Chart> chartList = new ArrayList<Chart>();
	private Context context;

	public WebViewAdapter(Context context, ArrayList<Chart> objects) {
		chartList = objects;
		this.context = context;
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

		return chartList.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View grid;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			grid = inflater.inflate(R.layout.cell, null);
		} else {
			grid = convertView;
		}

		WebView webView = (WebView) grid.findViewById(R.id.webGridView);

		// Scale 7 means seven percent; together with overview mode and a wide viewport, the page
		// shrinks to a thumbnail.
		webView.setInitialScale(7);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(false);

		final Chart chart = chartList.get(position);
		// The tag keeps the URL so the double-tap handler can read it back from the cell.
		webView.setTag("file:///" + chart.getFileName());
		webView.loadUrl("file:///" + chart.getFileName());

		if (!chart.getStatus()) {
			webView.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			webView.setBackgroundColor(Color.parseColor("#ff9999"));
		}

		// A fresh detector is bound on every call with this cell and position, so a reused cell
		// acts on its current chart.
		final GestureDetector gd = new GestureDetector(context,
				new ChartGestureListener(grid, position));

		View.OnTouchListener gl = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gd.onTouchEvent(event);
			}
		};

		webView.setOnTouchListener(gl);

		return grid;
	}

	private class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {

		View view = null;
		int position;

		ChartGestureListener(View view, int position) {
			this.view = view;
			this.position = position;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			setChecked(position, view);
			super.onLongPress(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			Intent intent = new Intent(context, ChartMakerActivity.class);

			WebView webView = (WebView) view.findViewById(R.id.webGridView);
			String filename = webView.getTag().toString();
			intent.putExtra("filename", filename);

			context.startActivity(intent);

			return true;
		}
	}

	/**
	 * Paints the color that getView uses for the new status, then flips the flag: when false
	 * becomes true, the cell goes from #ffffff to #ff9999.
	 */
	private void setChecked(int position, View view) {
		Chart chart = chartList.get(position);
		Boolean status = chart.getStatus();
		if (!status) {
			view.setBackgroundColor(Color.parseColor("#ff9999"));
		} else {
			view.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		chart.setStatus(!status);
		// Reinserting at the same index leaves the list's order and size unchanged.
		chartList.remove(position);
		chartList.add(position, chart);

	}

}
