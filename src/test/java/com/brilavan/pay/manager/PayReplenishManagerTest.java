/*
 * Exercises the singleton PayReplenishManager against a local PayServer on loopback. It covers
 * replenishment, callbacks, the AutoConsume switch, direct consumption and its error codes,
 * retries, the delays after init and onResume, and local order records and states. The server's
 * appid and appkey must match the manifest meta-data, or signatures fail. Tests undo the shared
 * state they change.
 */
package com.brilavan.pay.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.bean.ConsumeResult;
import com.brilavan.pay.bean.OrderInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import sdk.platform.pay.callback.ConsumeCallback;
import stubs.PayServer;

/**
 * 补单、消耗、本地记录与启动；支付服务替身按示例应用清单的meta-data监听 127.0.0.1:18731
 */
@RunWith(RobolectricTestRunner.class)
public class PayReplenishManagerTest {

    private static final int PORT = 18731;

    private final PayReplenishManager manager = PayReplenishManager.getInstance();
    /**
     * Thread-safe lists plus a latch, because listener callbacks arrive asynchronously while the
     * test thread waits.
     */
    private final List<ConsumeResult> results = new CopyOnWriteArrayList<>();
    private final List<OrderInfo> infos = new CopyOnWriteArrayList<>();
    private PayServer server;
    private String device;
    private CountDownLatch latch;

    @Before
    public void setUp() throws Exception {
        System.setProperty("replenishmentDelay", "600000");  // init的补单不在测试中途启动
        PayManager.getInstance().init(RuntimeEnvironment.getApplication());
        device = Utils.get_uuid();  // 无IMEI、OAID、Android ID时的设备标识
        server = new PayServer(PORT, "10086", "example-key");
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("AutoConsume");
        System.clearProperty("replenishmentDelay");
    }

    /**
     * Every order is paid for this device with the same pay id, price, description and type; only
     * the order id varies.
     */
    private void paid(String orderId) {
        server.markPaid(device, orderId, "1", "600", "60 coins", "wx");
    }

    private void expect(int count) {
        // Each call makes a fresh latch and replaces the listener, but results and infos keep
        // growing across calls within one test.
        latch = new CountDownLatch(count);
        manager.setListener(new PayReplenishManager.ReplenishListener() {
            @Override
            public void onConsumeResult(ConsumeResult payOrder, OrderInfo payInfo) {
                results.add(payOrder);
                infos.add(payInfo);
                latch.countDown();
            }
        });
    }

    private void await() throws InterruptedException {
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void replenishConsumesUnshippedOrdersAndTellsListener() throws Exception {
        paid("C");
        paid("A");
        paid("B");
        // XA is recorded but never paid, so matching records by substring would wrongly skip A. C
        // is both paid and recorded.
        manager.recordOrder("orders_paysuccess_not_consume", "XA");
        manager.recordOrder("orders_paysuccess_not_consume", "C");
        expect(2);
        manager.startReplenish();
        await();
        // Only A and B reach the listener, in the server's list order. C, recorded under the
        // not-consume key, is not reported but is still shipped: its record is gone and the list
        // below is null, not empty.
        assertEquals("A", results.get(0).getOrderId());
        assertTrue(results.get(0).isSuccess());
        assertEquals("B", infos.get(1).getOrderId());
        assertEquals(2, results.size());
        assertFalse(manager.hasRecord("orders_paysuccess_not_consume", "C"));
        assertNull(manager.queryUnshippedOrders());
    }

    @Test
    public void replenishWithCallback() throws Exception {
        paid("A");
        final ConsumeResult[] got = new ConsumeResult[1];
        final CountDownLatch done = new CountDownLatch(1);
        manager.startReplenishWithCallback(new ConsumeCallback() {
            @Override
            public void onResult(ConsumeResult payOrder, OrderInfo payInfo) {
                got[0] = payOrder;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("A", got[0].getOrderId());
        assertEquals("补单消耗成功", got[0].getMessage());
    }

    @Test
    public void autoConsumeSwitch() throws Exception {
        // With no AutoConsume property, auto-consume is on. The value is read case-insensitively,
        // so "TRUE" also counts.
        assertTrue(manager.isAutoConsume());
        System.setProperty("AutoConsume", "TRUE");
        assertTrue(manager.isAutoConsume());
        System.setProperty("AutoConsume", "false");
        paid("A");
        expect(1);
        manager.startReplenish();
        // With "false", no callback arrives within 1 s and the order stays unshipped.
        assertFalse(latch.await(1, TimeUnit.SECONDS));
        assertEquals(1, manager.queryUnshippedOrders().size());
    }

    @Test
    public void queryUnshippedOrders() {
        assertNull(manager.queryUnshippedOrders());
        paid("A");
        // An order paid for another device must not appear in this device's list.
        server.markPaid("another-device", "X", "1", "600", "60 coins", "wx");
        List<OrderInfo> list = manager.queryUnshippedOrders();
        assertEquals(1, list.size());
        assertTrue(list.get(0).toString().contains("orderId=A, expireTime="));
        // expireTime is skipped because the server derives it from the current time.
        assertTrue(list.get(0).toString().endsWith("tradeState=PAID, payDesc=60 coins, payId=1, payPrice=600, payType=wx}"));
    }

    @Test
    public void consumeOrder() throws Exception {
        paid("A");
        ConsumeResult result = manager.consumeOrder("A");
        assertTrue(result.isSuccess());
        assertEquals(200, result.getCode());
        assertEquals("A", result.getOrderId());

        assertEquals("订单ID不能为空", manager.consumeOrder("").getMessage());
        result = manager.consumeOrder("A");
        // The HTTP status is 200 here, so 409 and its retMsg come from the JSON body, where the
        // code is a string. An unknown id gives 404 the same way.
        assertEquals(409, result.getCode());
        assertEquals("order already shipped", result.getMessage());
        assertEquals(404, manager.consumeOrder("unknown").getCode());

        paid("B");
        final ConsumeResult[] got = new ConsumeResult[1];
        final CountDownLatch done = new CountDownLatch(1);
        manager.consumeOrderAsync("B", new ConsumeCallback() {
            @Override
            public void onResult(ConsumeResult payOrder, OrderInfo payInfo) {
                got[0] = payOrder;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(got[0].isSuccess());

        server.stop();
        // With the server down, NetClient returns null; consumeOrder turns that into the
        // network-error message, and queryUnshippedOrders into null.
        assertEquals("网络异常", manager.consumeOrder("A").getMessage());
        assertNull(manager.queryUnshippedOrders());
    }

    @Test
    public void wrongAppKeyIsRefused() throws Exception {
        server.stop();
        // The server now signs with a key the client does not use, so every request fails the
        // server's check.
        server = new PayServer(PORT, "10086", "other-key");
        server.start();
        paid("A");
        assertNull(manager.queryUnshippedOrders());
        ConsumeResult result = manager.consumeOrder("A");
        assertEquals(401, result.getCode());
        assertEquals("sign error", result.getMessage());
    }

    @Test
    public void failingConsumeIsRetriedTenMoreTimes() throws Exception {
        server.stop();
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        final AtomicInteger consumes = new AtomicInteger();
        // Hand-made server: the list always contains A, and every consume answers 503 with no body
        // (length -1).
        busy.createContext("/pay/order/v2/shipped", exchange -> {
            byte[] body = ("{\"code\":200,\"list\":[{\"orderid\":\"A\",\"expireTime\":\"0\",\"tradeState\":\"PAID\","
                    + "\"payDesc\":\"d\",\"payId\":\"1\",\"payPrice\":\"600\",\"payType\":\"wx\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        busy.createContext("/pay/order/v2/consume", exchange -> {
            consumes.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        busy.start();
        try {
            ConsumeResult result = manager.consumeOrder("A");
            // With no code in the body, the HTTP status and its reason phrase are used.
            assertEquals(503, result.getCode());
            assertEquals("Service Unavailable", result.getMessage());
            manager.startReplenish();
            // One direct consume, plus the replenish attempt and its ten retries, make 12 calls.
            // The loop waits up to 10 s for them, and the extra 500 ms shows that no 13th call
            // follows.
            for (int i = 0; i < 100 && consumes.get() < 12; i++) Thread.sleep(100);
            Thread.sleep(500);
            assertEquals(12, consumes.get());
        } finally {
            busy.stop(0);
        }
    }

    @Test
    public void initReplenishesAfterOnlineDelayElse2000ms() throws Exception {
        paid("A");
        expect(1);
        // The property sets the replenish delay in milliseconds. After 499 ms nothing has run, and
        // the next 1 ms triggers it.
        System.setProperty("replenishmentDelay", "500");
        PayManager.getInstance().init(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(1, manager.queryUnshippedOrders().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        await();
        assertEquals("A", results.get(0).getOrderId());

        paid("B");
        expect(1);
        // Without the property, the delay falls back to 2000 ms, checked the same way at 1999 and
        // 2000 ms.
        System.clearProperty("replenishmentDelay");
        PayManager.getInstance().init(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(1, manager.queryUnshippedOrders().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        await();
        assertEquals("B", results.get(1).getOrderId());
    }

    @Test
    public void resumeReplenishesFromSecondResumeInOutsidePayState() throws Exception {
        paid("B");
        paid("A");
        // B is marked locally as consumed (state 2), so replenish must not report it.
        manager.setOrderState("B", 2);
        expect(1);
        PayManager.getInstance().setResumeState(10);
        PayManager.getInstance().onResume();
        // The first resume in state 10 starts nothing: both orders are still unshipped 2.5 s
        // later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(2, manager.queryUnshippedOrders().size());

        PayManager.getInstance().onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        await();
        Thread.sleep(300);
        assertEquals(1, results.size());
        assertEquals("A", results.get(0).getOrderId());
        // A is recorded under the after-replenish key. B is not recorded, though the null list
        // shows it was shipped as well.
        assertTrue(manager.hasRecord("orders_paysuccess_after_replenish", "A"));
        assertFalse(manager.hasRecord("orders_paysuccess_after_replenish", "B"));
        assertNull(manager.queryUnshippedOrders());

        paid("C");
        // With resume state 0, onResume does not replenish, so C stays unshipped.
        PayManager.getInstance().setResumeState(0);
        PayManager.getInstance().onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(1, manager.queryUnshippedOrders().size());

        manager.setOrderId("D");  // 当前订单已正常消耗：不补单
        manager.setOrderState("D", 2);
        PayManager.getInstance().setResumeState(10);
        // Even in state 10, a resume does not replenish while the current order has state 2; the 1
        // s sleep gives a late replenish time to show.
        PayManager.getInstance().onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Thread.sleep(1000);
        assertEquals(1, manager.queryUnshippedOrders().size());
        // Clears the current order id on the shared singleton so later tests start without it.
        manager.setOrderId(null);
    }

    @Test
    public void localOrderRecords() {
        String key = "orders_paysuccess_before_replenish";
        assertFalse(manager.hasRecord(key, "A"));
        manager.recordOrder(key, "A");
        manager.recordOrder(key, "B.1");
        // A is recorded twice and the empty id is ignored, so hasRecord for "" stays false.
        manager.recordOrder(key, "A");
        manager.recordOrder(key, "");
        assertTrue(manager.hasRecord(key, "B.1"));
        assertFalse(manager.hasRecord(key, ""));
        manager.removeRecord(key, "A");
        // One removal drops a single occurrence, so the second A is still found.
        assertTrue(manager.hasRecord(key, "A"));
        manager.removeRecord(key, "B.");
        manager.markBeforeReplenish("", "B.1");
        manager.markBeforeReplenish("A", "B.1");
        // After markBeforeReplenish with A as the first id, A is no longer under this key, and B,
        // a prefix of B.1, is never matched.
        assertFalse(manager.hasRecord(key, "A"));
        assertFalse(manager.hasRecord(key, "B"));
        manager.recordOrder(key, "BA");
        manager.recordOrder(key, "C");
        manager.recordOrder(key, "A");
        manager.removeRecord(key, "A");
        // Removing A leaves BA and C, so removal matches whole ids, not a suffix of BA.
        assertTrue(manager.hasRecord(key, "BA"));
        assertTrue(manager.hasRecord(key, "C"));
        assertFalse(manager.hasRecord(key, "A"));
    }

    @Test
    public void onlyState2IsConsumed() {
        manager.setOrderState("S", 5);
        // Only state 2 counts as consumed; state 5, an empty id or an id never set all give false.
        assertFalse(manager.isConsumed("S"));
        manager.setOrderState("S", 2);
        assertTrue(manager.isConsumed("S"));
        manager.setOrderState("", 2);
        assertFalse(manager.isConsumed(""));
        assertFalse(manager.isConsumed("never-set"));
    }
}
