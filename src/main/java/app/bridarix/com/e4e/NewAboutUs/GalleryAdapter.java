/*
 * Shows gallery images in a RecyclerView: each row inflates item_gallery, Glide loads the image
 * path into it with a centre crop and a loading placeholder, and the row then fades in. Tapping a
 * row copies the whole image list and the tapped position into a Bundle and opens
 * GalleryPagerActivity with it. The Context given to the constructor serves both for Glide
 * requests and for starting that activity.
 */
package app.bridarix.com.e4e.NewAboutUs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.GalleryPagerActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bridarix.ladybird.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    private Context context;
    private List<GalleryImage> images;

    public GalleryAdapter(Context context, List<GalleryImage> imagePaths) {
        this.context = context;
        this.images = imagePaths;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
        return new GalleryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        final String imagePath = images.get(position).getImagePath();
        Glide.with(context)
                .load(imagePath)
                .apply(RequestOptions.centerCropTransform().placeholder(R.drawable.loading_page))
                .into(holder.mImageView);
        // The fade is started on every bind, so a row that is recycled and scrolled back into view
        // fades in again.
        animateFadeIn(holder.mImageView);
    }

    private void animateFadeIn(View view) {
        // Alpha runs from fully transparent (0) to fully opaque (1) over 1000 ms.
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(1000);
        view.startAnimation(alpha);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.gallery_item)
        ImageView mImageView;

        GalleryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            Bundle bundle = new Bundle();
            // The images are copied into an ArrayList because putParcelableArrayList requires that
            // type, whatever List implementation the adapter was given.
            ArrayList<GalleryImage> galleryImages = new ArrayList<>();
            galleryImages.addAll(images);
            bundle.putInt("Position", position);
            bundle.putParcelableArrayList("Gallery_images", galleryImages);
            Intent galleryIntent = new Intent(context, GalleryPagerActivity.class);
            galleryIntent.putExtras(bundle);
            context.startActivity(galleryIntent);
        }
    }
}
