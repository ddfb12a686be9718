package app.model;

public class Link {

    private String id, vehicleImage, ownerName, mobile, vehicleNo;

    /**
     * The first argument becomes the id and the third the vehicle image; owner name, mobile and
     * vehicle number follow in order.
     */
    public Link(String id, String name, String vehicleImage, String ownerName, String mobile, String vehicleNo, String vehiclePhoto) {
        this.id = id;
        this.vehicleImage = vehicleImage;
        this.ownerName = ownerName;
        this.mobile = mobile;
        this.vehicleNo = vehicleNo;
    }

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getVehicleImage() {
        return vehicleImage;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }
}
