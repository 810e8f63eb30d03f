/*
 * Loads the selected student's card from the API whenever the view is created or refresh is
 * tapped. It then shows one of three outcomes: the card, a no-card message on 404, or a retry
 * button with a snackbar on any other failure. Views are bound with Butter Knife in onCreateView
 * and unbound in onDestroyView, where the pending request is cancelled first.
 */
package app.bridarix.com.e4e.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.adapters.RechargeHistoryAdapter;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.cafeteria.CafeteriaCard;
import app.bridarix.com.e4e.models.cafeteria.CafeteriaCardSingleton;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bridarix.ladybird.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The selected student's cafeteria card: balance, barcode, discount and recharge history. A
 * history row opens its receipt; the card is kept in CafeteriaCardSingleton for that screen.
 */
public class CafeteriaCardFragment extends Fragment {

    @BindView(R.id.tv_amount)
    TextView tv_amount;
    @BindView(R.id.cv_credit_statement)
    CardView cv_credit_statement;
    @BindView(R.id.pb_cafeteria)
    ProgressBar pb_cafeteria;
    @BindView(R.id.rv_recharge_history)
    RecyclerView rv_recharge_history;
    @BindView(R.id.cv_recharge_history)
    CardView cv_recharge_history;
    @BindView(R.id.tv_view_history)
    TextView tv_view_history;
    @BindView(R.id.iv_cafeteria_card_barcode)
    ImageView iv_cafeteria_card_barcode;
    @BindView(R.id.tv_barcode)
    TextView tv_barcode;
    @BindView(R.id.no_cafeteria_Card)
    TextView tv_no_cafeteria_Card;
    @BindView(R.id.iv_credit_card)
    ImageView iv_credit_card;
    @BindView(R.id.btn_refresh)
    Button btn_refresh;
    @BindView(R.id.tv_no_history)
    TextView tv_no_history;
    @BindView(R.id.iv_no_history_card)
    ImageView iv_no_history_card;
    @BindView(R.id.tv_discount_title)
    TextView tv_discount_title;
    @BindView(R.id.tv_discount_amount)
    TextView tv_discount_amount;
    @BindView(R.id.fl_percentage)
    FrameLayout fl_percentage;
    @BindView(R.id.iv_credit_card_background)
    ImageView iv_credit_card_background;
    @BindView(R.id.pb_history)
    ProgressBar pb_history;

    private Unbinder unbinder;
    /**
     * The latest request: refresh replaces it and onDestroyView cancels it.
     */
    private Call<CafeteriaCard> cardCall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cafeteria_card, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Set only once; each successful load installs a new adapter.
        rv_recharge_history.setLayoutManager(new LinearLayoutManager(getActivity()));
        btn_refresh.setOnClickListener(v -> loadCard());
        loadCard();
        return view;
    }

    private void loadCard() {
        // Resets the screen to its loading state. The call below requires
        // AppConstants.selectedStudent and the access token to be set.
        pb_cafeteria.setVisibility(View.VISIBLE);
        pb_history.setVisibility(View.VISIBLE);
        btn_refresh.setVisibility(View.GONE);
        tv_no_cafeteria_Card.setVisibility(View.GONE);
        cardCall = App.getApiService().getCafeteriaCard(AppConstants.selectedStudent.getId(), AppConstants.accessToken);
        cardCall.enqueue(new Callback<CafeteriaCard>() {
            @Override
            public void onResponse(Call<CafeteriaCard> call, Response<CafeteriaCard> response) {
                pb_cafeteria.setVisibility(View.GONE);
                pb_history.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // The same body object is stored and then rendered.
                    CafeteriaCardSingleton.setCafeteriaCard(response.body());
                    showCard(response.body());
                } else if (response.code() == 404) {
                    // The student has no card.
                    cv_credit_statement.setVisibility(View.GONE);
                    cv_recharge_history.setVisibility(View.GONE);
                    tv_no_cafeteria_Card.setVisibility(View.VISIBLE);
                } else {
                    showError();
                }
            }

            @Override
            public void onFailure(Call<CafeteriaCard> call, Throwable t) {
                // Retrofit reports a cancelled call as a failure. Skipping it keeps this callback
                // from touching views that onDestroyView has just unbound.
                if (!call.isCanceled()) {
                    pb_cafeteria.setVisibility(View.GONE);
                    pb_history.setVisibility(View.GONE);
                    showError();
                }
            }
        });
    }

    private void showError() {
        btn_refresh.setVisibility(View.VISIBLE);
        // The retry button stays visible until the next loadCard hides it.
        SnackbarUtils.showShortSnackbar(getString(R.string.cannot_connect), getActivity());
    }

    private void showCard(CafeteriaCard card) {
        cv_credit_statement.setVisibility(View.VISIBLE);
        cv_recharge_history.setVisibility(View.VISIBLE);
        // A balance of 50 shows as "50 " followed by the currency string.
        tv_amount.setText(card.getBalance() + " " + getString(R.string.egp));
        tv_barcode.setText(card.getBarcode());
        try {
            // 300 by 60 is a minimum: ZXing widens the matrix when the code needs more columns.
            // The bitmap is therefore sized from the matrix, not from these numbers.
            BitMatrix bars = new MultiFormatWriter().encode(card.getBarcode(), BarcodeFormat.CODE_128, 300, 60);
            Bitmap barcode = Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.RGB_565);
            // Each matrix cell becomes one black or white pixel; RGB_565 has no alpha, which a
            // two-colour image does not need.
            for (int x = 0; x < bars.getWidth(); x++)
                for (int y = 0; y < bars.getHeight(); y++) barcode.setPixel(x, y, bars.get(x, y) ? Color.BLACK : Color.WHITE);
            iv_cafeteria_card_barcode.setImageBitmap(barcode);
        } catch (WriterException | IllegalArgumentException e) {
            // A number that has no barcode keeps the number alone.
            iv_cafeteria_card_barcode.setImageDrawable(null);
        }
        // Null and 0 both hide the percentage frame and its title. Any other value, say 15, shows
        // "15%".
        if (card.getDiscount() == null || card.getDiscount() == 0) {
            fl_percentage.setVisibility(View.GONE);
            tv_discount_title.setVisibility(View.GONE);
        } else {
            tv_discount_amount.setText(card.getDiscount() + "%");
        }
        // With no history the placeholder shows and the adapter is still set;
        // RechargeHistoryAdapter counts a null list as zero rows.
        boolean noHistory = card.getCafeteriaCardRechargeHistories() == null || card.getCafeteriaCardRechargeHistories().isEmpty();
        tv_no_history.setVisibility(noHistory ? View.VISIBLE : View.GONE);
        iv_no_history_card.setVisibility(noHistory ? View.VISIBLE : View.GONE);
        rv_recharge_history.setAdapter(new RechargeHistoryAdapter(getActivity(), card.getCafeteriaCardRechargeHistories()));
    }

    @Override
    public void onDestroyView() {
        if (cardCall != null) {
            // Cancelled before unbinding, so the callback sees a cancelled call rather than
            // cleared views.
            cardCall.cancel();
        }
        unbinder.unbind();
        super.onDestroyView();
    }
}
