/*
 * Shows each recharge record as a row with its amount followed by the currency string, and its
 * creation time as day-month-year with hours and minutes. Tapping a row that has a receipt starts
 * ReceiptDetailActivity. Only the row's index travels, under the "position" extra, so that screen
 * must find the record by index on its own.
 */
package app.bridarix.com.e4e.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.ReceiptDetailActivity;
import app.bridarix.com.e4e.models.cafeteria.CafeteriaCard;

import com.bridarix.ladybird.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of a cafeteria card's recharge history. A tap opens the row's receipt by its position.
 */
public class RechargeHistoryAdapter extends RecyclerView.Adapter<RechargeHistoryAdapter.HistoryViewHolder> {

    private Context context;
    private List<CafeteriaCard.RechargeHistory> histories;

    public RechargeHistoryAdapter(Context context, List<CafeteriaCard.RechargeHistory> histories) {
        this.context = context;
        this.histories = histories;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_history_item, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, final int position) {
        CafeteriaCard.RechargeHistory history = histories.get(position);
        holder.amountText.setText(history.getAmount() + " " + context.getString(R.string.egp));
        // Date(long) takes getCreationDate as milliseconds since the epoch. The formatter is built
        // on each bind and uses the device's default locale and time zone.
        holder.dateText.setText(new SimpleDateFormat("dd-MM-yyyy hh:mm").format(new Date(history.getCreationDate())));
        // The index is read from the holder at tap time, not from the bind-time position, which
        // goes stale once rows move. The receipt check still uses the record captured at bind.
        holder.itemView.setOnClickListener(v -> {
            if (history.getReceipt() != null) {
                context.startActivity(new Intent(context, ReceiptDetailActivity.class).putExtra("position", holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be created before any history
        // exists.
        return histories == null ? 0 : histories.size();
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView amountText, dateText;

        HistoryViewHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.tv_recharge_amount);
            dateText = itemView.findViewById(R.id.tv_recharge_date);
        }
    }
}
