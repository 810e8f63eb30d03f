/*
 * Gson fills the card, its recharge history entries and each entry's receipt from one JSON answer.
 * The nested classes only mirror the nested objects and have getters only. Every field is boxed or
 * a reference, so any key the answer leaves out comes back null rather than 0 or false.
 */
package app.bridarix.com.e4e.models.cafeteria;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A student's cafeteria card: balance, barcode, discount (%) and recharge history. Dates are
 * epoch milliseconds.
 */
public class CafeteriaCard {

    /**
     * Binary floating point: 0.1 + 0.2 gives 0.30000000000000004, so round amounts when formatting
     * them for display.
     */
    @SerializedName("balance")
    @Expose
    private Double balance;
    @SerializedName("barcode")
    @Expose
    private String barcode;
    @SerializedName("discount")
    @Expose
    private Integer discount;
    /**
     * Null, not empty, when the answer has no history.
     */
    @SerializedName("cafeteriaCardRechargeHistories")
    @Expose
    private List<RechargeHistory> cafeteriaCardRechargeHistories = null;

    public Double getBalance() {
        return balance;
    }

    public String getBarcode() {
        return barcode;
    }

    public Integer getDiscount() {
        return discount;
    }

    public List<RechargeHistory> getCafeteriaCardRechargeHistories() {
        return cafeteriaCardRechargeHistories;
    }

    public static class RechargeHistory {

        @SerializedName("amount")
        @Expose
        private Double amount;
        /**
         * Epoch milliseconds that new Date(creationDate) converts; check for null first, since
         * unboxing null throws.
         */
        @SerializedName("creationDate")
        @Expose
        private Long creationDate;
        /**
         * May be null when the entry has no receipt object.
         */
        @SerializedName("receipt")
        @Expose
        private Receipt receipt;

        public Double getAmount() {
            return amount;
        }

        public Long getCreationDate() {
            return creationDate;
        }

        public Receipt getReceipt() {
            return receipt;
        }
    }

    public static class Receipt {

        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("creationDate")
        @Expose
        private Long creationDate;
        @SerializedName("subTotal")
        @Expose
        private Double subTotal;
        /**
         * The receipt's own discount, separate from the card's.
         */
        @SerializedName("discount")
        @Expose
        private Integer discount;
        @SerializedName("total")
        @Expose
        private Double total;
        @SerializedName("products")
        @Expose
        private List<Product> products = null;

        public Integer getId() {
            return id;
        }

        public Long getCreationDate() {
            return creationDate;
        }

        public Double getSubTotal() {
            return subTotal;
        }

        public Integer getDiscount() {
            return discount;
        }

        public Double getTotal() {
            return total;
        }

        public List<Product> getProducts() {
            return products;
        }
    }
}
