/*
 * Binds a list of LoopItem to rows inflated from a layout resource the caller chooses, so one
 * adapter serves grids with different row designs. Each row's text comes from the item's name and
 * its picture is fetched by Picasso from the item's img URL. A tap is passed on to whatever
 * listener is set when the tap happens. The list is held, not copied, so getItemCount follows any
 * change the caller makes to it later.
 */
package com.mycompany.mytvmia.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.mytvmia.R;
import com.mycompany.mytvmia.model.LoopItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows each item's name and picture in the given item layout.
 */
public class AdapterCatsGrid extends RecyclerView.Adapter<AdapterCatsGrid.ViewHolder> {
    private final Context context;
    private final List<LoopItem> items;
    private final int layout;
    /**
     * Null until setOnItemClickListener is called; while it is null, taps on rows are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, LoopItem item, int position);
    }

    public AdapterCatsGrid(Context context, List<LoopItem> items, int layout) {
        this.context = context;
        this.items = items;
        this.layout = layout;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent lets the row's layout parameters resolve against the RecyclerView, while
        // attachToRoot false leaves attaching the row to the RecyclerView itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LoopItem item = items.get(position);
        holder.name.setText(item.name);
        Picasso.with(context).load(item.img).into(holder.image);
        // The listener field is read when the tap happens, not when the row is bound, so a
        // listener set after binding still receives taps on rows already shown.
        holder.itemView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                // The item is the one captured at bind time, but the position is read again at tap
                // time, because the row may have moved since it was bound.
                onItemClickListener.onItemClick(view, item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The row layout must contain views with the ids image and name; if one is missing,
     * findViewById gives null and binding throws.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
        }
    }
}
