/*
 * Carries one shipping order: sender and receiver contact details, goods, order numbers, times and
 * prices. `create` maps server JSON keys onto fields with different names. Five keys (id,
 * complete_time, add_time, order_no, transport_no) are read with `getString` and abort the parse
 * if absent; all others are optional. The class has no ORM annotations. It implements
 * Serializable, and since every field is a String, default serialization covers the whole object.
 */
package com.lanrinex.express.model.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Order implements Serializable {
    private String id;
    /**
     * `orderId` holds the JSON "order_no", while `orderCode` holds "transport_no".
     */
    private String orderId;
    private String orderCode;
    private String receiveAccountName;
    private String receiveAccountPhone;
    private String receiveAccountLocation;

    /**
     * Sender fields come from the unprefixed JSON keys "name", "mobile" and "address"; receiver
     * fields use the "receive_" prefixed keys.
     */
    private String sendAccountName;
    private String sendAccountPhone;
    private String sendAccountLocation;

    private String productName;
    private String productWeight;

    /**
     * `create` never assigns price, so it stays null until `setPrice` is called.
     */
    private String price;
    private String insurancePrice;
    private String discountPrice;

    /**
     * `addTime` is filled from "complete_time` and `createTime` from "add_time", so the field
     * names do not match the keys they come from.
     */
    private String reservationTime;
    private String addTime;
    private String createTime;


    public static Order create(JSONObject jsonObject) throws JSONException {
        Order order = new Order();

        // `optString` without a default returns "" for a missing key, so these optional fields are
        // never null after `create`.
        order.sendAccountName = jsonObject.optString("name");
        order.sendAccountPhone = jsonObject.optString("mobile");
        order.sendAccountLocation = jsonObject.optString("address");

        order.receiveAccountName = jsonObject.optString("receive_name");
        order.receiveAccountPhone = jsonObject.optString("receive_mobile");
        order.receiveAccountLocation = jsonObject.optString("receive_address", "");

        order.productName = jsonObject.optString("goods_name");
        order.productWeight = jsonObject.optString("weight");

        // Each of these `getString` calls throws JSONException when its key is missing. One absent
        // key discards the partly filled order even though the optional fields above were already
        // set.
        order.id = jsonObject.getString("id");
        order.addTime = jsonObject.getString("complete_time");
        order.createTime = jsonObject.getString("add_time");
        order.orderId = jsonObject.getString("order_no");
        order.orderCode = jsonObject.getString("transport_no");
        order.reservationTime = jsonObject.optString("service_time", "");

        // A missing amount becomes the text "0.00" rather than "", so it can be shown or parsed as
        // a number without a special case.
        order.insurancePrice = jsonObject.optString("insure_price", "0.00");
        order.discountPrice = jsonObject.optString("bonus_price", "0.00");

        return order;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getReceiveAccountName() {
        return receiveAccountName;
    }

    public void setReceiveAccountName(String receiveAccountName) {
        this.receiveAccountName = receiveAccountName;
    }

    public String getReceiveAccountPhone() {
        return receiveAccountPhone;
    }

    public void setReceiveAccountPhone(String receiveAccountPhone) {
        this.receiveAccountPhone = receiveAccountPhone;
    }

    public String getReceiveAccountLocation() {
        return receiveAccountLocation;
    }

    public void setReceiveAccountLocation(String receiveAccountLocation) {
        this.receiveAccountLocation = receiveAccountLocation;
    }

    public String getSendAccountName() {
        return sendAccountName;
    }

    public void setSendAccountName(String sendAccountName) {
        this.sendAccountName = sendAccountName;
    }

    public String getSendAccountPhone() {
        return sendAccountPhone;
    }

    public void setSendAccountPhone(String sendAccountPhone) {
        this.sendAccountPhone = sendAccountPhone;
    }

    public String getSendAccountLocation() {
        return sendAccountLocation;
    }

    public void setSendAccountLocation(String sendAccountLocation) {
        this.sendAccountLocation = sendAccountLocation;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductWeight() {
        return productWeight;
    }

    public void setProductWeight(String productWeight) {
        this.productWeight = productWeight;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getInsurancePrice() {
        return insurancePrice;
    }

    public void setInsurancePrice(String insurancePrice) {
        this.insurancePrice = insurancePrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    /**
     * Lists every field in declaration order; a null field such as an unset price prints as the
     * text null.
     */
    @Override
    public String toString() {
        return "Order{" +
                "id='" + id + '\'' +
                ", orderId='" + orderId + '\'' +
                ", orderCode='" + orderCode + '\'' +
                ", receiveAccountName='" + receiveAccountName + '\'' +
                ", receiveAccountPhone='" + receiveAccountPhone + '\'' +
                ", receiveAccountLocation='" + receiveAccountLocation + '\'' +
                ", sendAccountName='" + sendAccountName + '\'' +
                ", sendAccountPhone='" + sendAccountPhone + '\'' +
                ", sendAccountLocation='" + sendAccountLocation + '\'' +
                ", productName='" + productName + '\'' +
                ", productWeight='" + productWeight + '\'' +
                ", price='" + price + '\'' +
                ", insurancePrice='" + insurancePrice + '\'' +
                ", discountPrice='" + discountPrice + '\'' +
                ", reservationTime='" + reservationTime + '\'' +
                ", addTime='" + addTime + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
