package app.model;

public class Tag {

    private String amount, name, status, mobile, date;

    /**
     * getStatus returns the third argument; the mobile and date come from the fourth and fifth.
     */
    public Tag(String amount, String name, String status, String mobile, String date) {
        this.amount = amount;
        this.name = name;
        this.status = status;
        this.mobile = mobile;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Returns the third constructor argument.
     */
    public String getStatus() {
        return status;
    }
}
