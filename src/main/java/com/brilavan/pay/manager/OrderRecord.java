package com.brilavan.pay.manager;

/**
 * 旧版本地订单记录，仅供 findLegacyOrder 声明使用
 */
class OrderRecord {
}
