package app.model;

public class Order {

    private String orderId, customerName, date, amount, paymentMode, status;

    /**
     * The first argument is the id, the third the date, the fourth the amount, the fifth the
     * payment mode and the sixth the status.
     */
    public Order(String orderId, String customerName, String date, String amount, String paymentMode, String status) {
        this.orderId = orderId;
        this.customerName = customerName;
        this.date = date;
        this.amount = amount;
        this.paymentMode = paymentMode;
        this.status = status;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Status is the only field that can change after construction.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
