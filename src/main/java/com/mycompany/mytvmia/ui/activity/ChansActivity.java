/*
 * Builds its screen in code: a one-column grid of AdapterCatsGrid rows filled, once in onCreate,
 * from the channels inside the stored selected category. No click listener is set on the adapter,
 * so tapping a channel does nothing on this screen. The grid is the only view, so it is the first
 * child of the content frame, which is how CatsActivityTest finds it.
 */
package com.mycompany.mytvmia.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.mytvmia.R;
import com.mycompany.mytvmia.manager.AdapterCatsGrid;
import com.mycompany.mytvmia.manager.ApplicationSettingsManager;
import com.mycompany.mytvmia.model.Channel;
import com.mycompany.mytvmia.model.LoopItem;

import java.util.ArrayList;

/**
 * Lists the channels of the selected category that CatsActivity saved.
 */
public class ChansActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RecyclerView recyclerView = new RecyclerView(this);
        // A span count of 1 makes the grid a single column, one channel per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        setContentView(recyclerView);

        ArrayList<LoopItem> items = new ArrayList<>();
        // Requires that a selected category, together with its channel reply, was stored before
        // this activity starts.
        for (Channel channel : ApplicationSettingsManager.getInstance(this).getSelectedCategory()
                .getSelectedCatChans().getData().getChannels()) {
            LoopItem item = new LoopItem();
            item.img = channel.getPicture();
            item.name = channel.getChanName();
            // pos is the item's index in the list: the first channel gets 0 and the second gets 1.
            item.pos = items.size();
            items.add(item);
        }
        recyclerView.setAdapter(new AdapterCatsGrid(this, items, R.layout.item_grid_cats));
    }
}
