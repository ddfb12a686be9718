package app.model;

import java.io.Serializable;

/**
 * Serializable holder of string fields; any new field must be serializable too.
 */
public class Event implements Serializable {

    private String id, name, type, date, time, venue, status, title, description, remarks, phone, address;

    /**
     * The arguments are stored in the same order as the fields are declared.
     */
    public Event(String id, String name, String type, String date, String time, String venue, String status, String title, String description, String remarks, String phone, String address) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.date = date;
        this.time = time;
        this.venue = venue;
        this.status = status;
        this.title = title;
        this.description = description;
        this.remarks = remarks;
        this.phone = phone;
        this.address = address;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getId() {
        return id;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getVenue() {
        return venue;
    }

    /**
     * Address and phone are the only fields that can change after construction; both setters
     * accept any value, including null.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
