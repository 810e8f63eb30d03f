package app.bridarix.com.e4e.adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * This holder type is the binding target of CarouselAdapter$DataViewHolder_ViewBinding.
 */
class CarouselAdapter$DataViewHolder extends RecyclerView.ViewHolder {
    protected CarouselAdapter$DataViewHolder() {
        super(null);
    }
}
