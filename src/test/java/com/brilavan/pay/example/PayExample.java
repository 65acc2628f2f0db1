/*
 * Runs the library as an app would, under Robolectric. It lists the fee points parsed from
 * fee.xml, initialises PayManager, registers a listener and lets the delayed replenishment fire.
 * Then it queries unshipped orders and consumes the order named by the orderId system property.
 */
package com.brilavan.pay.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brilavan.pay.bean.ConsumeResult;
import com.brilavan.pay.bean.OrderInfo;
import com.brilavan.pay.manager.FeeInfoParser;
import com.brilavan.pay.manager.PayManager;
import com.brilavan.pay.manager.PayReplenishManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * 示例：应用一侧的调用，Robolectric提供Context，清单(src/test/AndroidManifest.xml)的meta-data指向本机的支付服务替身。
 * 运行：mvn test -Dtest=PayExample -DorderId=订单ID
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        FeeInfoParser fees = new FeeInfoParser();
        fees.load(context, "fee.xml");
        for (FeeInfoParser.FeeInfo fee : fees.getFeeInfos()) {
            System.out.println("计费点: " + fee.getId() + " " + fee.getPrice() + " " + fee.getCode() + " " + fee.getDesc());
        }

        PayManager.getInstance().init(context);
        // A listener set after init still receives replenish results, because that work waits on
        // the main looper until idleFor advances its clock.
        PayReplenishManager.getInstance().setListener(new PayReplenishManager.ReplenishListener() {
            @Override
            public void onConsumeResult(ConsumeResult payOrder, OrderInfo payInfo) {
                System.out.println("补单: " + payOrder + " " + payInfo);
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // init后2秒补单

        System.out.println("未发货订单: " + PayReplenishManager.getInstance().queryUnshippedOrders());
        // Without -DorderId the id is "", for which the tests expect a failed result carrying the
        // empty-id message.
        System.out.println("消耗: " + PayReplenishManager.getInstance().consumeOrder(System.getProperty("orderId", "")));
    }
}
