package com.brilavan.pay.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 订单支付状态：2 已消耗，5 补单支付成功
 */
@Retention(RetentionPolicy.SOURCE)
public @interface OrderPayState {
}
