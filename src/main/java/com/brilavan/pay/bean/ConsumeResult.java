/*
 * Result of consuming one order: order id, numeric code, message and a success flag. Instances are
 * filled through the nested Builder, which alone can set code and success; the outer class has
 * setters only for order id and message.
 */
package com.brilavan.pay.bean;

/**
 * 订单消耗结果
 */
public class ConsumeResult {

    private String orderId;
    private int code;
    private String message;
    private boolean success;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "ConsumeResult{orderId=" + orderId + ", code=" + code + ", message=" + message
                + ", success=" + success + "}";
    }

    public static class Builder {
        /**
         * build hands out this same instance, so builder calls made after build still change the
         * returned result, and building twice yields one shared object.
         */
        private final ConsumeResult result = new ConsumeResult();

        public Builder setOrderId(String orderId) {
            result.orderId = orderId;
            return this;
        }

        public Builder setCode(int code) {
            result.code = code;
            return this;
        }

        public Builder setMessage(String message) {
            result.message = message;
            return this;
        }

        public Builder setSuccess(boolean success) {
            result.success = success;
            return this;
        }

        public ConsumeResult build() {
            return result;
        }
    }
}
