/*
 * Forwards a click on a link card to the menu handler, along with the card's item and its
 * position.
 */
package app.menu;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import my.gov.norlenix.jkr.lib.tool.ParcelableArrayMap;

public class MenuClickListener implements View.OnClickListener {

	public final MenuAdapter.OnItemClickListener listener;
	public final ParcelableArrayMap map;
	public final int position;

	public MenuClickListener(RecyclerView.ViewHolder holder, MenuAdapter.OnItemClickListener listener, ParcelableArrayMap map, int position) {
		this.listener = listener;
		this.map = map;
		this.position = position;
	}

	/**
	 * The listener is cast to MenuItemClickHandler, so any other OnItemClickListener throws
	 * ClassCastException here.
	 */
	@Override
	public void onClick(View v) {
		((MenuItemClickHandler) listener).onItemClick(map, position);
	}

}
