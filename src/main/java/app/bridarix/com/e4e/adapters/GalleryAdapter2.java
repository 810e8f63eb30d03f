/*
 * Shows image URLs as thumbnails while GalleryActivity acts as a picker. Glide loads each URL tied
 * to the hosting activity's lifecycle and shows loading_page in the meantime. A null list shows
 * nothing, because getItemCount then reports 0. A tap sets RESULT_OK with the index and finishes
 * the activity, so whatever started GalleryActivity for a result receives that index.
 */
package app.bridarix.com.e4e.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.GalleryActivity;

import com.bumptech.glide.Glide;
import com.bridarix.ladybird.R;

import java.util.ArrayList;

/**
 * Thumbnails of image URLs. A tap returns the tapped index to the caller as "POSITION".
 */
public class GalleryAdapter2 extends RecyclerView.Adapter<GalleryAdapter2.ImageViewHolder> {

    private ArrayList<String> images;
    private GalleryActivity activity;

    public GalleryAdapter2(ArrayList<String> images, GalleryActivity activity) {
        this.images = images;
        this.activity = activity;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        Glide.with(activity).load(images.get(position)).placeholder(R.drawable.loading_page).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            // Reads the position at tap time rather than at bind time, so the index still fits if
            // items moved after binding. For example, tapping the third thumbnail returns POSITION
            // 2.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("POSITION", holder.getAdapterPosition()));
            activity.finish();
        });
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.gallery_item);
        }
    }
}
