/*
 * Binds a list of image URL strings into a RecyclerView, one item_carousel view per entry. Picasso
 * fetches each URL in the background into the holder's image view and shows loading_page until the
 * image arrives. Because the request targets the view, rebinding a recycled holder replaces that
 * holder's earlier request.
 */
package app.bridarix.com.e4e.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bridarix.ladybird.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A row of images loaded from their urls.
 */
public class CarouselAdapter extends RecyclerView.Adapter<CarouselAdapter.DataViewHolder> {
    private final List<String> images;

    public CarouselAdapter(List<String> images) {
        this.images = images;
    }

    @NonNull
    @Override
    public DataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carousel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DataViewHolder holder, int position) {
        Picasso.get().load(images.get(position)).placeholder(R.drawable.loading_page).into(holder.item);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * The binding target of CarouselAdapter$DataViewHolder_ViewBinding.
     */
    static class DataViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled by ButterKnife.bind in the constructor, not by findViewById, so the field must
         * not be private.
         */
        ImageView item;

        DataViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
