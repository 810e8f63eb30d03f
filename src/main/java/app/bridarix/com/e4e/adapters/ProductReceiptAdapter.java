/*
 * Lists the products of a receipt as read-only rows showing name, quantity and price; the list
 * comes in through setProducts and is only displayed.
 */
package app.bridarix.com.e4e.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.models.cafeteria.Product;

import com.bridarix.ladybird.R;

import java.util.ArrayList;
import java.util.List;

public class ProductReceiptAdapter extends RecyclerView.Adapter<ProductReceiptAdapter.ProductViewHolder> {

    /**
     * Starts empty, so the count is zero before setProducts is called.
     */
    private List<Product> products = new ArrayList<>();
    private Context context;

    public ProductReceiptAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_list_receipt_item, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int position) {
        // A product with quantity 3 and price 25 shows "3x " and "25 " followed by the
        // R.string.egp text.
        holder.nameText.setText(products.get(position).getProduct().getName());
        holder.quantityText.setText(products.get(position).getQuantity() + "x ");
        holder.priceText.setText(products.get(position).getPrice() + " " + context.getResources().getString(R.string.egp));

    }

    /**
     * Swaps the list by reference and issues no change notification itself; null is accepted and
     * counts as zero items.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, quantityText, priceText;

        public ProductViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_product_name);
            quantityText = itemView.findViewById(R.id.tv_product_count);
            priceText = itemView.findViewById(R.id.tv_product_price);
        }
    }
}
