package app.model;

public class Customer {

    private String id, name, email, phone, city, state, country, zip;

    /**
     * Stores the first eight arguments in field order.
     */
    public Customer(String id, String name, String email, String phone, String city, String state, String country, String zip, String iconUrl) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.city = city;
        this.state = state;
        this.country = country;
        this.zip = zip;
    }

    public String getState() {
        return state;
    }

    public String getId() {
        return id;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }

    public String getZip() {
        return zip;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
