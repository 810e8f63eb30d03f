/*
 * Shows one cafeteria card receipt. The card comes from CafeteriaCardSingleton, and the receipt
 * comes from its recharge history at the index given by the "position" extra. onCreate binds the
 * views and styles the toolbar. It then fills in the date, item count, receipt id, subtotal,
 * discount and total, and last of all lists the products. Every helper reads card and position, so
 * both must be set before any helper runs.
 */
package app.bridarix.com.e4e;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.adapters.ProductReceiptAdapter;
import app.bridarix.com.e4e.models.cafeteria.CafeteriaCard;
import app.bridarix.com.e4e.models.cafeteria.CafeteriaCardSingleton;
import app.bridarix.com.e4e.models.cafeteria.Product;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.ladybird.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReceiptDetailActivity extends AppCompatActivity {

    private ProductReceiptAdapter productAdapter;
    @BindView(R.id.tb_receipt)
    Toolbar tb_receipt;
    @BindView(R.id.tv_order_title)
    TextView tv_order_title;
    @BindView(R.id.tv_discount_title)
    TextView tv_discount_title;
    @BindView(R.id.tv_receipt_date)
    TextView tv_receipt_date;
    @BindView(R.id.rv_products)
    RecyclerView rv_products;
    @BindView(R.id.tv_subtotal_value)
    TextView tv_subtotal_value;
    @BindView(R.id.tv_discount_value)
    TextView tv_discount_value;
    @BindView(R.id.tv_receipt_total_value)
    TextView tv_receipt_total_value;
    @BindView(R.id.tv_quantity_total)
    TextView tv_quantity_total;

    private CafeteriaCard card;
    /**
     * Index into the card's recharge histories. It is -1 when the extra is missing, so callers
     * must pass a valid index for the lookups below.
     */
    private int position;

    /**
     * Only hides the discount title and value, and only when the discount is exactly 0. It never
     * makes them visible, so a nonzero discount relies on the layout's starting visibility.
     */
    private void updateDiscountVisibility() {
        if(card.getCafeteriaCardRechargeHistories().get(position).getReceipt().getDiscount() == 0) {
            tv_discount_title.setVisibility(View.GONE);
            tv_discount_value.setVisibility(View.GONE);
        }
    }

    /**
     * Sums quantities rather than counting rows. Products with quantities 2 and 3 give "5 Items",
     * and an empty list gives "0 Items".
     */
    private void updateQuantityTotal() {
        int quantityTotal = 0;
        List<Product> products = card.getCafeteriaCardRechargeHistories().get(position).getReceipt().getProducts();

        for(Product product: products) {
            quantityTotal += product.getQuantity();
        }

        tv_quantity_total.setText(quantityTotal + " Items");
    }

    /**
     * Gives the receipt's product list to the adapter and lays it out as a vertical list with a
     * divider between rows.
     */
    private void setupProductList() {
        productAdapter = new ProductReceiptAdapter(this);
        productAdapter.setProducts(card.getCafeteriaCardRechargeHistories().get(position).getReceipt().getProducts());

        rv_products.setLayoutManager(new LinearLayoutManager(this));
        rv_products.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        rv_products.setHasFixedSize(false);
        rv_products.setAdapter(productAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_detail);

        // Must run before any @BindView field is read, because the fields are null until then.
        ButterKnife.bind(this);

        position = getIntent().getIntExtra("position", -1);
        card = CafeteriaCardSingleton.getCafeteriaCard();

        if(tb_receipt != null) {
            setSupportActionBar(tb_receipt);
            getSupportActionBar().invalidateOptionsMenu();
            tb_receipt.setTitleTextColor(getResources().getColor(R.color.primaryColor));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Drawable icon;

            // A default locale whose language is Arabic gets the Arabic back arrow. Either icon is
            // tinted with primary_dark, and SRC_ATOP keeps the icon's shape while replacing its
            // color.
            if(Locale.getDefault().getLanguage().equals("ar")) {
                icon = getResources().getDrawable(R.drawable.ic_arrow_back_arabic);
            } else {
                icon = getResources().getDrawable(R.drawable.ic_arrow_back_english);
            }

            icon.setColorFilter(getResources().getColor(R.color.primary_dark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(icon);

            getSupportActionBar().setTitle(getString(R.string.cafeteria_credit));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fafafa")));
            getSupportActionBar().setElevation(0);
        }

        // getCreationDate is treated as milliseconds since the epoch and formatted in the device's
        // default time zone as day-month-year with 24-hour time.
        Date date = new Date(card.getCafeteriaCardRechargeHistories().get(position).getReceipt().getCreationDate());
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        tv_receipt_date.setText(sdf.format(date));

        updateQuantityTotal();
        tb_receipt.setTitle(getString(R.string.cafeteria_credit));
        // The receipt id is placed right after the receipt_id string, with no space added between
        // them.
        tv_order_title.setText(String.format("%s%d", getString(R.string.receipt_id), card.getCafeteriaCardRechargeHistories().get(position).getReceipt().getId()));
        tv_subtotal_value.setText(card.getCafeteriaCardRechargeHistories().get(position).getReceipt().getSubTotal() + " " + getString(R.string.egp));
        updateDiscountVisibility();
        // The discount is shown as a percentage, so 15 becomes "15%". The subtotal and total have
        // the egp string appended after a space.
        tv_discount_value.setText(card.getCafeteriaCardRechargeHistories().get(position).getReceipt().getDiscount() + "%");
        tv_receipt_total_value.setText(card.getCafeteriaCardRechargeHistories().get(position).getReceipt().getTotal() + " " + getString(R.string.egp));

        setupProductList();
    }
}
