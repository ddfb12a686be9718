package app.model;

import java.io.Serializable;

/**
 * Serializable, so any field added must also be serializable; all current fields are strings.
 */
public class UserProfile implements Serializable {

    private String userId, userName, mobile, email, address2, city, pincode;

    public UserProfile(String userId, String userName, String mobile, String email, String address2, String city, String pincode) {
        this.userId = userId;
        this.userName = userName;
        this.mobile = mobile;
        this.email = email;
        this.address2 = address2;
        this.city = city;
        this.pincode = pincode;
    }

    /**
     * Returns the address2 field.
     */
    public String getAddress() {
        return address2;
    }

    public String getPincode() {
        return pincode;
    }

    public String getEmail() {
        return email;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCity() {
        return city;
    }
}
