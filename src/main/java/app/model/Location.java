package app.model;

public class Location {

    private String name, city, state, zipCode;

    /**
     * The second through fifth arguments become name, city, state and zip code.
     */
    public Location(String id, String name, String city, String state, String zipCode, String iconUrl) {
        this.name = name;
        this.city = city;
        this.state = state;
        this.zipCode = zipCode;
    }

    public String getName() {
        return name;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }
}
