/*
 * Plain holder for one unshipped order as the server lists it: id, expiry, trade state,
 * description, pay id, price and pay type, all kept as strings. Only the order id has a getter;
 * the other fields are visible only through toString.
 */
package com.brilavan.pay.bean;

/**
 * 服务端返回的未发货订单
 */
public class OrderInfo {

    private String orderId;
    private String expireTime;
    private String tradeState;
    private String payDesc;
    private String payId;
    private String payPrice;
    private String payType;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setTradeState(String tradeState) {
        this.tradeState = tradeState;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setPayPrice(String payPrice) {
        this.payPrice = payPrice;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    @Override
    public String toString() {
        // PayReplenishManagerTest matches the tail of this string, so it depends on this field
        // order and the "name=value, " format.
        return "OrderInfo{orderId=" + orderId + ", expireTime=" + expireTime + ", tradeState=" + tradeState
                + ", payDesc=" + payDesc + ", payId=" + payId + ", payPrice=" + payPrice
                + ", payType=" + payType + "}";
    }
}
