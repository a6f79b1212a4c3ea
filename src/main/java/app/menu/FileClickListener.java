// Click on a type 1 or 2 (file) item of the home menu grid: reports the item and its position.
package app.menu;

import android.view.View;

import my.gov.norlenix.jkr.lib.tool.ParcelableArrayMap;

/**
 * onClick casts the listener to MenuItemClickHandler, so any other OnItemClickListener throws
 * ClassCastException on click.
 */
public class FileClickListener implements View.OnClickListener {

	public final MenuAdapter.OnItemClickListener listener;
	public final ParcelableArrayMap map;
	public final int position;

	public FileClickListener(MenuAdapter.FileViewHolder holder, MenuAdapter.OnItemClickListener listener, ParcelableArrayMap map, int position) {
		this.listener = listener;
		this.map = map;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		((MenuItemClickHandler) listener).onItemClick(map, position);
	}

}
