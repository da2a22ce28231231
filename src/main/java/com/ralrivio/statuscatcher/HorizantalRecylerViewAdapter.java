/*
 * Supplies one page per file to the full-screen viewer's horizontal list. It reuses
 * RecyclerAdapter's ViewHolder and its showFile helper to draw each image or video thumbnail into
 * the status_page layout. The play mark of each page starts FullScreenVideoActivity with that
 * file's path and the isFromDownload flag given at construction. The list is kept by reference, so
 * files the owner removes drop out of the pages once this adapter is notified.
 */
package com.ralrivio.statuscatcher;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

//Adapter of the full screen viewer: one full-width page a file
public class HorizantalRecylerViewAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
    /**
     * Assigned without copying, so it reflects the owner's removals once the adapter is notified.
     */
    private final ArrayList<File> mStatusArrayList;
    private final Context mContext;
    private final boolean isFromDownload;

    public HorizantalRecylerViewAdapter(ArrayList<File> statusArrayList, Context context, boolean isFromDownload) {
        mStatusArrayList = statusArrayList;
        mContext = context;
        this.isFromDownload = isFromDownload;
    }

    @NonNull
    @Override
    public RecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Pages inflate status_page instead of the grid's status_item, but both layouts must hold
        // the image and play ids that ViewHolder looks up.
        return new RecyclerAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.status_page, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerAdapter.ViewHolder holder, int position) {
        // Final, so the listener below opens the file of this binding. A recycled holder gets a
        // fresh listener on its next bind, so it never opens a stale file.
        final File file = mStatusArrayList.get(position);
        RecyclerAdapter.showFile(file, holder.mImage, holder.mPlay);
        holder.mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //The context is the application's, so the screen starts in a new task
                Intent intent = new Intent(mContext, FullScreenVideoActivity.class);
                intent.putExtra("filePath", file.getPath());
                // Copied from the constructor argument unchanged, so every page of one adapter
                // opens videos in the same mode.
                intent.putExtra("isFromDownload", isFromDownload);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mStatusArrayList.size();
    }
}
