// Click on a type 1 or 2 (file) item of the home menu grid: reports the item and its position, as
// MenuClickListener does for the other items.
package app.menu;

import my.gov.norlenix.jkr.lib.tool.ParcelableArrayMap;

public class FileClickListener extends MenuClickListener {

	public FileClickListener(MenuAdapter.FileViewHolder holder, MenuAdapter.OnItemClickListener listener, ParcelableArrayMap map, int position) {
		super(holder, listener, map, position);
	}

}
