/*
 * Holds one vehicle and one journey as strings. Being Serializable, the whole object can be passed
 * between screens in an Intent. The enabled value is the only one that can change after
 * construction, through setEnabled. The four no-argument methods keep no state, so they can be
 * called in any order and any number of times.
 */
package app.model;

import java.io.Serializable;

/**
 * One of the user's vehicles with its journey, in the order of the "vehicles" JSON keys.
 */
public class VehicleDetail implements Serializable {

    /**
     * All eighteen values are strings, including flags and amounts such as enabled, approved,
     * seatCount and rate. Nothing here parses or validates them.
     */
    private String id, vehicleType, photo, ownerName, vehicleNumber, rcPhotoUrl, enabled, approved, brand,
            seatCount, rate, journeyId, fromCity, fromTehsil, fromGram, toMandi, startDate, journeyType;

    /**
     * Each argument goes straight to the field of the same position. Since all eighteen are
     * Strings, swapping two arguments still compiles but silently mislabels the data.
     */
    public VehicleDetail(String id, String vehicleType, String photo, String ownerName, String vehicleNumber,
                         String rcPhotoUrl, String enabled, String approved, String brand, String seatCount,
                         String rate, String journeyId, String fromCity, String fromTehsil, String fromGram,
                         String toMandi, String startDate, String journeyType) {
        this.id = id;
        this.vehicleType = vehicleType;
        this.photo = photo;
        this.ownerName = ownerName;
        this.vehicleNumber = vehicleNumber;
        this.rcPhotoUrl = rcPhotoUrl;
        this.enabled = enabled;
        this.approved = approved;
        this.brand = brand;
        this.seatCount = seatCount;
        this.rate = rate;
        this.journeyId = journeyId;
        this.fromCity = fromCity;
        this.fromTehsil = fromTehsil;
        this.fromGram = fromGram;
        this.toMandi = toMandi;
        this.startDate = startDate;
        this.journeyType = journeyType;
    }

    // The detail screens call these around reading the fields; the model holds nothing to prepare,
    // cache or refresh, so they do nothing.
    public void prepare() {
    }

    public void clearCache() {
    }

    public void clearFlags() {
    }

    public void refresh() {
    }

    public String getId() {
        return id;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getPhoto() {
        return photo;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getRcPhotoUrl() {
        return rcPhotoUrl;
    }

    public String getEnabled() {
        return enabled;
    }

    /**
     * The only mutator: it updates the enabled value in place. The string is stored without any
     * check.
     */
    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getApproved() {
        return approved;
    }

    public String getBrand() {
        return brand;
    }

    public String getSeatCount() {
        return seatCount;
    }

    public String getRate() {
        return rate;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public String getFromCity() {
        return fromCity;
    }

    public String getFromTehsil() {
        return fromTehsil;
    }

    public String getFromGram() {
        return fromGram;
    }

    public String getToMandi() {
        return toMandi;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getJourneyType() {
        return journeyType;
    }
}
