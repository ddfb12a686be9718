package app.model;

public class Reward {

    private String fasalId, fasalName, minPrice, maxPrice;

    /**
     * The second to fifth arguments become fasal id, fasal name, minimum price and maximum price, in order.
     */
    public Reward(String id, String fasalId, String fasalName, String minPrice, String maxPrice) {
        this.fasalId = fasalId;
        this.fasalName = fasalName;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
    }

    public String getFasalName() {
        return fasalName;
    }

    public String getFasalId() {
        return fasalId;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public String getMinPrice() {
        return minPrice;
    }
}
