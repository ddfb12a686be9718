package app.model;

public class Location {

    private String name, minPrice, maxPrice, highLow;

    /**
     * The second through fifth arguments become name, minimum price, maximum price and high/low.
     */
    public Location(String id, String name, String minPrice, String maxPrice, String highLow, String date) {
        this.name = name;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.highLow = highLow;
    }

    public String getName() {
        return name;
    }

    public String getHighLow() {
        return highLow;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public String getMinPrice() {
        return minPrice;
    }
}
