/*
 * Groups the row holders of ActivityListAdapter; RowOneViewHolder keeps the row's text view so
 * binding does not search the view tree again.
 */
package com.jalveza.android.ui.tabmenufragments.activity.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.jalveza.android.R;

public class ActivityListAdapterHolders {
	
	private ActivityListAdapterHolders() {
		/* prevent from instantiation */
	}
	@SuppressLint("ResourceType")
	public static class RowOneViewHolder {
		public TextView title;


		public RowOneViewHolder(View view) {
			// title stays null if the inflated layout has no stepsValueTV view.
			title = (TextView) view.findViewById(R.id.stepsValueTV);

		}
	}
}
