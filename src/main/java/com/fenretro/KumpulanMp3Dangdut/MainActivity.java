/*
 * Launcher screen that shows album titles in a two-column RecyclerView grid. The id and title
 * arrays are read once in onCreate and shared by index between binding and clicking. A click
 * starts the activity named by getPackageName(), ".Audioplayer_" and that album's id.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The launcher: lists the albums; a tap opens that album's player screen.
 */
public class MainActivity extends Activity {
    static final int COLUMNS = 2;

    private String[] albumIds;
    private String[] albumTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // album_ids and album_titles are parallel arrays, pairing id i with title i. The item
        // count comes from album_ids, so the titles array must be at least as long.
        albumIds = getResources().getStringArray(R.array.album_ids);
        albumTitles = getResources().getStringArray(R.array.album_titles);
        RecyclerView list = findViewById(R.id.album_list);
        list.setLayoutManager(new ColumnGridLayoutManager(this, COLUMNS));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The empty anonymous subclass is needed because RecyclerView.ViewHolder is
                // abstract.
                final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.album_item, parent, false)) {
                };
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not captured when the holder is
                        // made, because RecyclerView reuses a holder for different rows as the
                        // list scrolls.
                        openAlbum(albumIds[holder.getAdapterPosition()]);
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(albumTitles[position]);
            }

            @Override
            public int getItemCount() {
                return albumIds.length;
            }
        });
    }

    void openAlbum(String albumId) {
        // Example: id 1592188752_a65f7ab3ac gives getPackageName() +
        // ".Audioplayer_1592188752_a65f7ab3ac", which matches the activity class above, since the
        // same id is passed to its superclass constructor.
        startActivity(new Intent().setClassName(this, getPackageName() + ".Audioplayer_" + albumId));
    }
}
