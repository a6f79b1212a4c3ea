// Adapter for the drawer menu list of NavigationFragment: type 5 rows are headers, type 4 rows are clickable items.
package app.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import my.com.sains.jkrscompetencyworkshop2021.R;
import my.gov.norlenix.jkr.lib.tool.ParcelableArrayMap;

/**
 * The view type is each item's type field. Header rows show the "title" value; item rows show the
 * drawable named by "icon" and the "title" value, and report clicks to the listener.
 */
public class DrawerMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public static final int TYPE_ITEM = 4;
	public static final int TYPE_HEADER = 5;

	public List<ParcelableArrayMap> items;
	public OnMenuItemClickListener listener;

	public interface OnMenuItemClickListener {
		void onMenuItemClick(ParcelableArrayMap item);
	}

	// view holder for a section header row
	public class HeaderViewHolder extends RecyclerView.ViewHolder {

		public TextView titleView;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.txtTitle);
		}
	}

	// view holder for a clickable menu row
	public class ItemViewHolder extends RecyclerView.ViewHolder {

		public LinearLayout cardView;
		public ImageView iconView;
		public TextView titleView;

		public ItemViewHolder(View itemView) {
			super(itemView);
			cardView = (LinearLayout) itemView.findViewById(R.id.cv);
			iconView = (ImageView) itemView.findViewById(R.id.imgIcon);
			titleView = (TextView) itemView.findViewById(R.id.txtTitle);
		}
	}

	public DrawerMenuAdapter(List<ParcelableArrayMap> items, OnMenuItemClickListener listener) {
		this.items = items;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		if (viewType == TYPE_HEADER) {
			return new HeaderViewHolder(inflater.inflate(R.layout.adapter_drawer_header, parent, false));
		}
		// Type 4, and any unknown type, gets an item row.
		return new ItemViewHolder(inflater.inflate(R.layout.adapter_drawer_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final ParcelableArrayMap item = items.get(position);
		String title = item.values.getOrDefault("title", "");

		if (holder instanceof HeaderViewHolder) {
			((HeaderViewHolder) holder).titleView.setText(title);
			return;
		}

		ItemViewHolder itemHolder = (ItemViewHolder) holder;
		itemHolder.titleView.setText(title);

		// "icon" names a drawable of this package; getIdentifier gives 0 for a blank or unknown
		// name, and the icon is then cleared.
		Context context = itemHolder.itemView.getContext();
		String icon = item.values.getOrDefault("icon", "");
		int iconId = 0;
		if (icon != null && !icon.trim().equals("")) {
			iconId = context.getResources().getIdentifier(icon.trim(), "drawable", context.getPackageName());
		}
		if (iconId != 0) {
			itemHolder.iconView.setImageResource(iconId);
		} else {
			itemHolder.iconView.setImageDrawable(null);
		}

		itemHolder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMenuItemClick(item);
				}
			}
		});
	}
}
