/*
 * Binds each status file of the grid to a status_item cell and opens FullScreenImageViewActivity
 * at the tapped position. The mFrom tag picks the viewer's mode: only "MAIN_FRAGMENT" marks the
 * list as statuses, and any other value opens the viewer on saved files. The static showFile
 * helper and ViewHolder are shared with the full-screen pager's adapter, so both draw images and
 * video thumbnails the same way.
 */
package com.ralrivio.statuscatcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

//Adapter of the statuses grid: a tap opens the file in the full screen viewer
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
    private final String mFrom;
    private final ArrayList<File> mStatusArrayList;
    private final Context mContext;

    public RecyclerAdapter(String from, ArrayList<File> statusArrayList, Context context) {
        mFrom = from;
        mStatusArrayList = statusArrayList;
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.status_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        showFile(mStatusArrayList.get(position), holder.mImage, holder.mPlay);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FullScreenImageViewActivity.class);
                intent.putExtra("filePosition", position);
                // Any tag other than "MAIN_FRAGMENT", including null, sets isFromDownload to true,
                // because equals is called on the literal.
                intent.putExtra("isFromDownload", !"MAIN_FRAGMENT".equals(mFrom));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mStatusArrayList.size();
    }

    //Show an image, or a video's thumbnail with the play mark
    static void showFile(File file, ImageView image, ImageView play) {
        String path = file.getPath();
        // The check is case-sensitive: "clip.mp4" is a video, but "clip.MP4" or any other
        // extension goes down the image branch.
        if (path.endsWith(".mp4")) {
            // MINI_KIND asks for a small thumbnail. The call returns null when no frame can be
            // read, and setImageBitmap(null) leaves the cell empty.
            image.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
            play.setVisibility(View.VISIBLE);
        } else {
            // decodeFile returns null for a file it cannot decode, which clears the image instead
            // of throwing.
            image.setImageBitmap(BitmapFactory.decodeFile(path));
            play.setVisibility(View.GONE);
        }
    }

    /**
     * Used by both adapters, so every layout either one inflates needs views with the ids image
     * and play.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mImage, mPlay;

        ViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
            mPlay = itemView.findViewById(R.id.play);
        }
    }
}
