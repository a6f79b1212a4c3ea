/*
 * Binds a list of ParcelableArrayMap entries to a RecyclerView and picks the layout and holder
 * from each entry's type field: types 1 and 2 use the file card, and type 8 uses the titled link
 * card. onCreateViewHolder records the context, package name and resources that onBindViewHolder
 * later uses to resolve drawable names and load images through Glide. Binding attaches a click
 * listener to each card that carries the item and its position to the shared OnItemClickListener.
 * Type 8 goes through MenuClickListener, and types 1 and 2 go through FileClickListener.
 */
package app.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import my.com.sains.jkrscompetencyworkshop2021.R;
import my.gov.norlenix.jkr.lib.tool.ParcelableArrayMap;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference, not copied, so changes to it need a notify call before the
     * grid updates.
     */
    public List<ParcelableArrayMap> items;
    /**
     * Context, packageName and resources are set in onCreateViewHolder and read in
     * onBindViewHolder, so they stay null until the first holder is created.
     */
    public Context context;
    public String packageName;
    public Resources resources;
    public int selectedPosition = 0; // Position whose item gets the highlight background
    /**
     * Passed to every click listener. MenuClickListener requires it to be a MenuItemClickHandler.
     */
    public OnItemClickListener listener;

    // Define the listener interface
    public interface OnItemClickListener {
    }

    // view holder for regular menu item
    public class FileViewHolder extends RecyclerView.ViewHolder {

        public TextView fileNameView;
        public ImageView fileImage;
        public LinearLayout cardView;

        /**
         * Looks up the card, image and name views by id in the inflated item layout.
         */
        public FileViewHolder(View itemView) {
            super(itemView);
            cardView = (LinearLayout) itemView.findViewById(R.id.cv);
            fileImage = (ImageView) itemView.findViewById(R.id.imgFile);
            fileNameView = (TextView) itemView.findViewById(R.id.txtFileName);
            TextView fileCaptionView = (TextView) itemView.findViewById(R.id.txtFileCaption);
        }
    }
    // view holder for external link menu item
    public class Type8ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView imageView;
        public LinearLayout cardView;

        public Type8ViewHolder(View itemView) {
            super(itemView);
            cardView = (LinearLayout) itemView.findViewById(R.id.cv);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            titleView = (TextView) itemView.findViewById(R.id.txtTitle);
        }
    }

    /**
     * Stores the list and the listener; context and resources come later from the parent view.
     */
    public MenuAdapter(List<ParcelableArrayMap> information, OnItemClickListener listener) {
        this.items = information;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    //Returns the view type of the item at position for the purposes of view recycling
    @Override
    public int getItemViewType(int position) {
        // The type field doubles as the view type, so its values 1, 2 and 8 must match the cases
        // in onCreateViewHolder.
        return items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        // Captured from the parent each time a holder is created, which is where the shared fields
        // get their values.
        context = parent.getContext();
        packageName = context.getPackageName();
        resources = context.getResources();

        // Types 1 and 2 both inflate adapter_type1 into a FileViewHolder, type 8 inflates
        // adapter_type8, and any other type gets null.
        switch (viewType) {
            case 1:
                view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_type1, parent, false);
                return new FileViewHolder(view);
            case 2:
                view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_type1, parent, false);
                return new FileViewHolder(view);
            case 8:
                view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_type8, parent, false);
                return new Type8ViewHolder(view);
        }

        return null;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The switch reads the item's type again, which matches the holder that was created for
        // the same view type.
        switch (items.get(position).type) {
            case 1:
                FileViewHolder iconViewHolder = (FileViewHolder) holder;
                ParcelableArrayMap iconItem = items.get(position);
                // The name is set but the view is hidden, so only the image shows.
                iconViewHolder.fileNameView.setText(iconItem.values.getOrDefault("file_name", null));
                iconViewHolder.fileNameView.setVisibility(View.GONE);
                // Starts at the empty drawable and switches to the drawable named by file_url when
                // that key is non-empty. getIdentifier returns 0 when no drawable has that name.
                int drawableIconId = R.drawable.empty;
                if (iconItem.values.getOrDefault("file_url", null) != null && !iconItem.values.getOrDefault("file_url", null).equals("")) {
                    drawableIconId = resources.getIdentifier("" + iconItem.values.getOrDefault("file_url", null), "drawable", packageName);
                }
                iconViewHolder.fileImage.setVisibility(View.VISIBLE);
                // Glide loads the resource id and falls back to the empty drawable on error.
                Glide.with(context)
                      .load(drawableIconId)
                      .diskCacheStrategy(DiskCacheStrategy.ALL)
                      .error(R.drawable.empty)
                      .into(iconViewHolder.fileImage);
                // A new listener is set on every bind, so a recycled card carries the current item
                // and position.
                iconViewHolder.cardView.setOnClickListener(
                        new FileClickListener(iconViewHolder, listener, iconItem, position)
                );
                break;

            case 2:

                // Update the visual feedback based on selection
                holder.itemView.setBackgroundColor(selectedPosition == position ? Color.GREEN : Color.TRANSPARENT);

                FileViewHolder fileViewHolder = (FileViewHolder) holder;
                ParcelableArrayMap current = items.get(position);
                fileViewHolder.fileNameView.setText(current.values.getOrDefault("file_name", null));
                fileViewHolder.fileNameView.setVisibility(View.GONE);
                if (current.values.getOrDefault("file_url", null) != null && !current.values.getOrDefault("file_url", null).equals("")) {
                    resources.getIdentifier("" + current.values.getOrDefault("file_url", null), "drawable", packageName);
                }
                fileViewHolder.fileImage.setVisibility(View.VISIBLE);
                // Unlike type 1, the file_url string itself is handed to Glide as the image
                // source.
                Glide.with(context)
                      .load(current.values.getOrDefault("file_url", null))
                      .diskCacheStrategy(DiskCacheStrategy.ALL)
                      .error(R.drawable.empty)
                      .into(fileViewHolder.fileImage);
                // Bind the click listener
                fileViewHolder.cardView.setOnClickListener(
                        new FileClickListener(fileViewHolder, listener, current, position)
                );
                break;
            case 8:

                Type8ViewHolder viewHolder = (Type8ViewHolder) holder;
                ParcelableArrayMap item = items.get(position);
                viewHolder.titleView.setText(item.values.getOrDefault("title", null));

                // For a home tile whose image is icon_venue, getIdentifier looks up the drawable
                // of that name in this package. An empty image keeps the empty drawable.
                int drawableId = R.drawable.empty;
                if (item.values.getOrDefault("image", null) != null && !item.values.getOrDefault("image", null).equals("")) {
                    drawableId = resources.getIdentifier("" + item.values.getOrDefault("image", null), "drawable", packageName);
                }

                viewHolder.imageView.setVisibility(View.VISIBLE);
                Glide.with(context)
                      .load(drawableId)
                      .diskCacheStrategy(DiskCacheStrategy.ALL)
                      .error(R.drawable.empty)
                      .into(viewHolder.imageView);

                // Type 8 clicks go through MenuClickListener, which forwards the item and its
                // position to MenuItemClickHandler.
                viewHolder.cardView.setOnClickListener(
                        new MenuClickListener(viewHolder, listener, item, position)
                );
                break;
        }

    }
}
