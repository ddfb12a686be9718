/*
 * Serializable snapshot of a user: photo, user name, total points, mobile and three location ids
 * for city, tehsil and gram. All seven are strings set once by the constructor in parameter order;
 * with no setters, an update means building a new profile.
 */
package app.model;

import java.io.Serializable;

public class UserProfile implements Serializable {

    private String photo, userName, totalPoints, mobile, cityId, tehsilId, gramId;

    public UserProfile(String photo, String userName, String totalPoints, String mobile, String cityId, String tehsilId, String gramId) {
        this.photo = photo;
        this.userName = userName;
        // Total points stay as text here; no numeric parsing happens in this class.
        this.totalPoints = totalPoints;
        this.mobile = mobile;
        this.cityId = cityId;
        this.tehsilId = tehsilId;
        this.gramId = gramId;
    }

    /**
     * Returns the cityId field.
     */
    public String getCityId() {
        return cityId;
    }

    public String getGramId() {
        return gramId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTotalPoints() {
        return totalPoints;
    }

    public String getTehsilId() {
        return tehsilId;
    }
}
