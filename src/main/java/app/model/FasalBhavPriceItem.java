/*
 * Holds one dated pair of minimum and maximum prices as strings. They are set once by the
 * constructor and only read afterwards.
 */
package app.model;

public class FasalBhavPriceItem {

    private String minPrice, maxPrice, date;

    public FasalBhavPriceItem(String minPrice, String maxPrice, String date) {
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.date = date;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public String getDate() {
        return date;
    }
}
