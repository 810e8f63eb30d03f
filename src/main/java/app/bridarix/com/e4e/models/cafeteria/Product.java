/*
 * Gson fills one receipt line, and the nested Item mirrors {"product": {"name": ...}}, so the name
 * is reached through getProduct().getName().
 */
package app.bridarix.com.e4e.models.cafeteria;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One receipt line: the product, how many and the line price.
 */
public class Product {

    @SerializedName("product")
    @Expose
    private Item product;
    /**
     * Boxed; null when absent.
     */
    @SerializedName("quantity")
    @Expose
    private Integer quantity;
    @SerializedName("price")
    @Expose
    private Double price;

    public Item getProduct() {
        return product;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Double getPrice() {
        return price;
    }

    public static class Item {

        @SerializedName("name")
        @Expose
        private String name;

        public String getName() {
            return name;
        }
    }
}
