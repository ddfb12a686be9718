/*
 * Read-only record of eight string fields (id, name, vehicle image, owner name, mobile, brand,
 * seats and rate), set once by the constructor; with no setters, a change means building a new
 * object.
 */
package app.model;

public class Customer {

    private String id, name, vehicleImage, ownerName, mobile, brand, seats, rate;

    public Customer(String id, String name, String vehicleImage, String ownerName, String mobile, String brand, String seats, String rate, String vehiclePhoto) {
        this.id = id;
        this.name = name;
        this.vehicleImage = vehicleImage;
        this.ownerName = ownerName;
        this.mobile = mobile;
        this.brand = brand;
        // Seats and rate stay as text; no number parsing happens here.
        this.seats = seats;
        this.rate = rate;
    }

    public String getBrand() {
        return brand;
    }

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSeats() {
        return seats;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getRate() {
        return rate;
    }

    public String getVehicleImage() {
        return vehicleImage;
    }

    public String getName() {
        return name;
    }
}
