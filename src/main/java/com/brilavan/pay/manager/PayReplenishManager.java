/*
 * Recovers orders that were paid but not yet delivered: it asks the server for unshipped orders,
 * calls the consume endpoint for each one, and reports every successful consume to a callback or
 * to the registered listener. startReplenishWithCallback starts a worker thread that runs
 * processReplenish. processReplenish uses queryUnshippedOrders and consumeOrder, whose signed,
 * encoded parameters come from buildUnshippedQuery, buildConsumeParam and signParams. From the
 * second onResume on, a delayed run with resumeCallback is scheduled when PayManager's resume
 * state allows it and the current order is not consumed. Shared state lives in the in-memory
 * orderStates map and in preference strings of "#"-terminated order ids handled by hasRecord,
 * recordOrder and removeRecord.
 */
package com.brilavan.pay.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brilavan.core.common.HandlerHolder;
import com.brilavan.core.common.net.NetClient;
import com.brilavan.core.common.net.NetResponse;
import com.brilavan.core.common.utils.DigestUtil;
import com.brilavan.core.common.utils.EncodeUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.PreferenceUtil;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.bean.ConsumeResult;
import com.brilavan.pay.bean.OrderInfo;
import com.brilavan.pay.bean.OrderPayState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.platform.core.base.config.OnlineConfig;
import sdk.platform.pay.callback.ConsumeCallback;

/**
 * 补单管理
 */
public class PayReplenishManager {

    /**
     * The current order, read by the delayed onResume check when that check runs rather than when
     * it is scheduled.
     */
    private String orderId;
    /**
     * Lets onResume skip the first resume, so replenishing on resume starts with the second call.
     */
    private boolean resumedOnce = false;   //是否已经过首次onResume
    private volatile ReplenishListener listener;
    /**
     * Maps order id to pay state. isConsumed treats only state 2 as consumed, and resumeCallback
     * writes state 5 for a replenished order.
     */
    private volatile ConcurrentHashMap<String, Integer> orderStates = new ConcurrentHashMap<>();

    /**
     * Holder idiom: the instance is created once, on the first getInstance call, through JVM class
     * initialization.
     */
    private static class SingletonHolder {
        private static final PayReplenishManager INSTANCE = new PayReplenishManager();
    }

    public static PayReplenishManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 设置补单监听，获取补单、消耗结果
     *
     * @param listener
     */
    public void setListener(ReplenishListener listener) {
        this.listener = listener;
    }

    ReplenishListener getListener() {
        return listener;
    }

    /**
     * 主动查询并消耗未发货订单
     */
    public void startReplenish() {
        startReplenishWithCallback(null);
    }

    /**
     * 获取未发货订单列表，继而进行消耗
     */
    public void startReplenishWithCallback(final ConsumeCallback callback) {
        // When AutoConsume is off, nothing runs, and neither the callback nor the listener is
        // called.
        if(!isAutoConsume()) return;
        if (callback == null) {
            LogUtil.log("pay-manager", "启动补单 ===> ");
        }
        // The network work runs on a new thread, so the callback or listener is also called off
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // processReplenish calls this only for successful consumes, after setting the
                // order id on payOrder.
                processReplenish(new ConsumeCallback() {
                    @Override
                    public void onResult(ConsumeResult payOrder, OrderInfo payInfo) {
                        if (payOrder != null) {
                            LogUtil.log("pay-manager", "补单、消耗结果 ===> " + payOrder);
                        }

                        if (callback != null) {
                            callback.onResult(payOrder, payInfo);
                        } else {
                            // The id on the result is used first, and payInfo's id is the fallback
                            // when it is empty.
                            String orderId = payOrder.getOrderId();
                            //已返回过支付成功的订单，移除本地“待消耗”标记项，不再通知
                            if (TextUtils.isEmpty(orderId))
                                orderId = payInfo.getOrderId();
                            if (hasRecord("orders_paysuccess_not_consume", orderId)) {
                                LogUtil.log("pay-manager", "already return paysuccess, launch consume no return");
                                removeRecord("orders_paysuccess_not_consume", orderId);
                                return;
                            }
                            // The listener field is read here at result time, so a listener set
                            // after the run started still receives results.
                            if (listener != null) {
                                //异步处理未发货列表项消耗结果
                                listener.onConsumeResult(payOrder, payInfo);
                            }

                        }
                    }
                });
            }
        }).start();
    }

    public void restartReplenish(ConsumeCallback callback) {
        startReplenishWithCallback(callback);
    }

    /**
     * 处理补单、消耗
     *
     * @param callback
     */
    private void processReplenish(ConsumeCallback callback) {
        LogUtil.log("pay-manager", "是否在主线程补单 ==> " + (isMainThread() ? "是" : "否"));
        //从服务端查询是否有补单
        List<OrderInfo> list = queryUnshippedOrders();
        if (list == null || list.size() == 0) {
            LogUtil.log("pay-manager", "无补单信息，无需补单");
            return;
        }

        //只有有补单，才执行消耗
        Map<String, OrderInfo> maps = new HashMap<>();
        // A CopyOnWriteArrayList lets the retry loop remove entries while iterating, because each
        // for-each walks a snapshot and removal does not throw ConcurrentModificationException.
        // maps keeps each OrderInfo so that a retry can pass it to the callback.
        CopyOnWriteArrayList<String> consumeFailOrders = new CopyOnWriteArrayList<>();
        for (OrderInfo info : list) {
            String unshippedOrderId = info.getOrderId();
            LogUtil.log("pay-manager", "begin consume tmpOrderId ===> " + unshippedOrderId);
            maps.put(unshippedOrderId, info);
            // In the first pass, each order is consumed once in list order, and a null or
            // unsuccessful result puts its id into the retry list.
            ConsumeResult payOrder = consumeOrder(unshippedOrderId);
            if (payOrder != null && payOrder.isSuccess()) {
                LogUtil.log("pay-manager", "consumePayOrderInternal 补单消耗成功，通知发货");
                if (callback != null) {
                    payOrder.setOrderId(unshippedOrderId);
                    payOrder.setMessage("补单消耗成功");
                    callback.onResult(payOrder, info);
                }
            } else {
                LogUtil.log("pay-manager", "consumePayOrderInternal 补单消耗失败，加入重新消耗列表");
                consumeFailOrders.add(unshippedOrderId);
            }
        }

        // Up to 10 retry rounds follow at once, with no pause between them, so an order that keeps
        // failing is tried 11 times in all. The loop ends early once the list is empty.
        int maxTimes = 10;
        while (maxTimes > 0) {
            if (consumeFailOrders.isEmpty()) {
                LogUtil.log("pay-manager", "consumeFailOrders 补单列表无待消耗订单");
                break;
            }

            for (String unshippedOrderId : consumeFailOrders) {
                ConsumeResult payOrder = consumeOrder(unshippedOrderId);
                if (payOrder != null && payOrder.isSuccess()) {
                    LogUtil.log("pay-manager", "consumeFailOrders 补单消耗成功，通知发货");
                    consumeFailOrders.remove(unshippedOrderId);
                    if (callback != null) {
                        payOrder.setOrderId(unshippedOrderId);
                        payOrder.setMessage("补单消耗成功");
                        callback.onResult(payOrder, maps.get(unshippedOrderId));
                    }
                }
            }

            maxTimes--;
            LogUtil.log("pay-manager", "consumeFailOrders maxTimes ==> " + maxTimes);
        }

        // Orders that still fail are only logged, and no callback is made for them.
        if (!consumeFailOrders.isEmpty()) {
            for (String unshippedOrderId : consumeFailOrders) {
                LogUtil.log("pay-manager", "consumeFailOrders 补单未消耗成功订单 ==> " + unshippedOrderId);
            }
        }
    }


    /**
     * 查询未发货订单部分构建：
     * 1：appid
     * 2：deviceid device id
     * 3：时间戳
     * 4：sign签名
     * 这些参数组成JSON，并编码得到的字符串
     */
    private String buildUnshippedQuery() {
        // Returns an empty string when building fails, and that empty string is still used as the
        // value in the query URL.
        String result = "";

        try {
            //原始参数
            HashMap<String, String> params = new HashMap<>();
            params.put("appid", Utils.get_appid());
            params.put("deviceId", getDeviceId());
            // The timestamp is in seconds; for example, 12345678 ms becomes "12345".
            params.put("timestamp", "" + System.currentTimeMillis() / 1000);

            //添加签名参数
            String sign = signParams(params);

            JSONObject json = new JSONObject(params);
            json.put("sign", sign);

            //获取json字符串并编码
            result = EncodeUtil.encode(json.toString());
            LogUtil.log("pay-manager", "unshipped encode = " + result);

        } catch (Exception e) {
            LogUtil.log("pay-manager", "unshipped error = " + e.toString());
        }

        return result;
    }

    /**
     * 查询未发货订单部分解析：
     *
     * @param body
     * @return
     */
    private List<OrderInfo> parseUnshippedOrders(String body) {
        // Returns null for an empty body, a body code other than 200, an empty list or any JSON
        // error. If one entry lacks any of the seven fields, the exception discards the whole
        // list, because result is only set after the loop.
        List<OrderInfo> result = null;

        if (TextUtils.isEmpty(body)) return result;

        JSONObject json;
        try {
            json = new JSONObject(body);
            // This "code" comes from the JSON body and is separate from the HTTP status already
            // checked by queryUnshippedOrders.
            int code = json.getInt("code");
            if (code == 200) {
                JSONArray orderArray = json.getJSONArray("list");

                if (orderArray == null || orderArray.length() == 0) {
                    LogUtil.log("pay-manager", "无未发货订单");
                    return null;
                }
                ArrayList<OrderInfo> infos = new ArrayList<>();
                for (int i = 0; i < orderArray.length(); i++) {
                    OrderInfo info = new OrderInfo();
                    info.setOrderId(orderArray.getJSONObject(i).getString("orderid"));
                    info.setExpireTime(orderArray.getJSONObject(i).getString("expireTime"));
                    info.setTradeState(orderArray.getJSONObject(i).getString("tradeState"));
                    info.setPayDesc(orderArray.getJSONObject(i).getString("payDesc"));
                    info.setPayId(orderArray.getJSONObject(i).getString("payId"));
                    info.setPayPrice(orderArray.getJSONObject(i).getString("payPrice"));
                    info.setPayType(orderArray.getJSONObject(i).getString("payType"));
                    infos.add(info);
                }
                result = infos;
                LogUtil.log("pay-manager", "未发货订单列表：\n" + result.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    private boolean isMainThread() {
        // Compares thread ids; the result is used only in log messages.
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }


    /**
     * 获取未发货订单列表
     *
     * @return
     */
    public List<OrderInfo> queryUnshippedOrders() {
        // This is a synchronous network call, made by processReplenish on its worker thread.
        String value = buildUnshippedQuery();
        String url = Utils.getHostUrl("p", "/pay/order/v2/shipped") + "?value=" + value;
        LogUtil.log("pay-manager", "unshiped order url = " + url);

        NetResponse response = NetClient.getInstance().request(url, "");
        // Returns null when there is no response, when the HTTP status is not 200, or when the
        // body is empty.
        if (response == null) return null;

        int code = response.getCode();
        LogUtil.log("pay-manager", "unshiped  response = " + response.toString());
        if (code != 200) return null;

        String body = response.getBody();
        LogUtil.log("pay-manager", "unshiped  response body = " + body);

        if (TextUtils.isEmpty(body)) {
            LogUtil.log("pay-manager", "unshiped body empty");
            return null;
        }
        return parseUnshippedOrders(body);
    }

    /**
     * 从服务端获取是否有补单
     */
    void scheduleReplenish() {
        // The delay is in milliseconds and comes from the online setting replenishmentDelay; a
        // missing or non-numeric value keeps the default of 2000.
        String delay = OnlineConfig.getInstance().getValue("replenishmentDelay");
        int delayTime = 2000;
        if (!TextUtils.isEmpty(delay)) {
            try {
                delayTime = Integer.valueOf(delay);
            }catch (Exception e){}
        }
        // Only the delay runs on this handler, because startReplenish moves the network work to a
        // new thread.
        HandlerHolder.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //查询是否有补单信息,若有则消耗掉
                startReplenish();
            }
        }, delayTime);
    }

    /**
     * onResume时延时启动补单
     */
    private void scheduleResumeReplenish() {
        // Only resume states 10 and 11 lead to a replenish; any other state returns at once.
        int resumeState = PayManager.getInstance().getResumeState();
        if (11 != resumeState
                && 10 != resumeState) {
            return;
        }
        //是否自动消耗,如果是false 不处理
        if(!isAutoConsume()) return;
        // The consumed check runs after the 2500 ms delay, so an order whose normal consume sets
        // state 2 during the wait is not replenished.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean orderConsumed = isConsumed(getOrderId());
                LogUtil.log("pay-manager", "order onresume replenishmentPayOrder = " + orderConsumed);
                if (orderConsumed) {
                    //当前订单已消耗过
                    LogUtil.log("pay-manager", "onresume supplement but already nomalry pay finish,so reture [wx]");
                    return;
                }
                //启动补单
                PayReplenishManager.getInstance().restartReplenish(resumeCallback);
            }
        }, 2500);
    }

    protected void onInit() {
    }

    /**
     * Records are one preference string of ids, each followed by "#". Only a whole id matches.
     */
    public boolean hasRecord(String key, String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return false;
        }
        String items = PreferenceUtil.getString(key, "");
        if (TextUtils.isEmpty(items)) {
            return false;
        }
        // The leading "#" lets the first id match as well. For example, with items "12#123#", the
        // id "12" is found, but "2" is not, because "#2#" does not occur in "#12#123#".
        return ("#" + items).contains("#" + orderId + "#");
    }

    /**
     * 把该orderId追加至key对应的本地记录
     *
     * @param key
     * @param orderId
     */
    public void recordOrder(String key, String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        // There is no duplicate check, so recording an id twice stores it twice. removeRecord then
        // removes only one copy, and hasRecord stays true until both copies are removed.
        String orderItems = PreferenceUtil.getString(key, "");
        StringBuffer orderItemBuffer = new StringBuffer(orderItems);
        orderItemBuffer.append(orderId).append("#");
        PreferenceUtil.putString(key, orderItemBuffer.toString());
    }

    public void removeRecord(String key, String orderId) {

        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        // The "#" prepended before replacing lets the first id match, the "#" replacement keeps
        // the separator of the entry before it, and substring(1) removes the added prefix again.
        String orderItems = PreferenceUtil.getString(key, "");
        if (TextUtils.isEmpty(orderItems)) {
            return;
        }
        // Pattern.quote makes regex characters in ids match literally. Only the first whole id
        // is removed, e.g. removing A from "BA#A#B#A#" leaves "BA#B#A#".
        PreferenceUtil.putString(key,
                ("#" + orderItems).replaceFirst(Pattern.quote("#" + orderId + "#"), "#").substring(1));
    }

    protected void onResume() {
        // The first call only sets the flag, and every later resume schedules a check.
        if (resumedOnce) {
            scheduleResumeReplenish();
        }
        resumedOnce = true;
    }

    @Deprecated
    OrderRecord findLegacyOrder(String orderId) {
        return null;
    }

    /**
     * Called on the replenish worker thread for each successful consume started from onResume.
     * Orders already in state 2 are skipped. Other orders are recorded under
     * "orders_paysuccess_after_replenish", set to state 5 and passed to
     * PayManager.notifyReplenishResult.
     */
    protected final ConsumeCallback resumeCallback = new ConsumeCallback() {
        @Override
        public void onResult(ConsumeResult payOrder, OrderInfo payInfo) {
            String replenishOrderId = payOrder.getOrderId();
            if (PayReplenishManager.getInstance().isConsumed(replenishOrderId)) {
                //当前订单已消耗过
                LogUtil.log("pay-manager", "onresume supplement but already nomalry pay finish,so reture [base]");
                return;
            }

            if (payOrder != null && payOrder.isSuccess()) {
                LogUtil.log("pay-manager", "设置补单支付 STATE_PAY_SIGLE_SUPPLEMENT");
                recordOrder("orders_paysuccess_after_replenish", payOrder.getOrderId());
                getInstance().setOrderState(payOrder.getOrderId(), 5);
                PayManager.getInstance().notifyReplenishResult(payOrder, payInfo);
            }
        }
    };

    public String getOrderId() {
        return orderId;
    }

    /**
     * 跳转外部支付应用前由应用设置当前订单；该订单已正常消耗（状态2）时onResume不补单
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * @param orderId 订单ID
     * @param state   订单状态
     */
    public void setOrderState(String orderId, @OrderPayState int state) {
        // Empty ids are ignored, and a later call for the same id replaces its state.
        if (orderStates != null && !TextUtils.isEmpty(orderId)) {
            orderStates.put(orderId, state);
        }
    }

    /**
     * Returns true only for state 2; an unknown id or any other state, including 5 from a
     * replenish, gives false.
     */
    public boolean isConsumed(String orderId) {
        if (TextUtils.isEmpty(orderId))
            return false;
        //当前订单已消耗过
        return orderStates != null
                && orderStates.containsKey(orderId)
                && orderStates.get(orderId) == 2;
    }

    /**
     * 是否自动消耗订单,默认是自动消耗
     * @return
     */
    public boolean isAutoConsume() {
        // A missing or empty value means auto consume. Otherwise only "true" in any letter case
        // enables it, so "TRUE" gives true and "1" gives false.
        String autoConsume = OnlineConfig.getInstance().getValue("AutoConsume");
        LogUtil.log("pay-manager", "autoConsume ==> " + autoConsume);
        if (TextUtils.isEmpty(autoConsume)) return true;
        if (TextUtils.equals("true", autoConsume.toLowerCase())) return true;
        return false;
    }

    /**
     * 直接消耗订单
     *
     * @param orderId
     * @return
     */
    public ConsumeResult consumeOrder(String orderId) {
        // This call blocks on the network, which is why processReplenish and consumeOrderAsync run
        // it on their own threads.
        LogUtil.log("pay-manager", "是否在主线程消单 ==> " + (isMainThread() ? "是" : "否"));
        // Every path returns a built result rather than null, and failures carry a message and,
        // where one is known, a code.
        ConsumeResult.Builder payOrder = new ConsumeResult.Builder();
        if (TextUtils.isEmpty(orderId)) {
            payOrder.setMessage("订单ID不能为空");
            return payOrder.build();
        }

        String param = buildConsumeParam(orderId);
        String url = Utils.getHostUrl("p", "/pay/order/v2/consume") + "?value=" + param;
        LogUtil.log("pay-manager", "comsume order url = " + url);

        NetResponse response = NetClient.getInstance().request(url, "");
        if (response == null) {
            payOrder.setMessage("网络异常");
            return payOrder.build();
        }
        LogUtil.log("pay-manager", "comsume response ==> " + response.toString());
        int code = response.getCode();
        // For an HTTP status other than 200, the response message and status code are passed
        // through.
        if (code != 200) {
            payOrder.setMessage(response.getMessage());
            payOrder.setCode(code);
            return payOrder.build();
        }

        String body = response.getBody();
        if (TextUtils.isEmpty(body)) {
            LogUtil.log("pay-manager", "comsume body empty");
            payOrder.setMessage("无效请求");
            return payOrder.build();
        }
        LogUtil.log("pay-manager", "comsume body = " + body);
        JSONObject json;
        try {
            json = new JSONObject(body);
            // Both "code" and "retMsg" must be present, even on success; a missing field leads to
            // the JSONException path.
            String retCode = json.getString("code");
            String retMsg = json.getString("retMsg");

            // The body code is compared as a string, and any value other than "200" is converted
            // with Integer.valueOf to become the result code.
            if (TextUtils.equals("200", retCode)) {
                payOrder.setOrderId(orderId);
                payOrder.setCode(200);
                payOrder.setSuccess(true);
            } else {
                payOrder.setMessage(retMsg);
                int exceptionCode = TextUtils.isEmpty(retCode) ? -1 : Integer.valueOf(retCode);
                payOrder.setCode(exceptionCode);
                payOrder.setSuccess(false);
            }
        } catch (JSONException e) {
            payOrder.setMessage("请求返回错误");
            return payOrder.build();
        }
        return payOrder.build();
    }

    public interface ReplenishListener {
        void onConsumeResult(ConsumeResult payOrder, OrderInfo payInfo);
    }

    /**
     * 消耗订单，不论成功与否，都会回调
     *
     * @param orderId
     * @param callback
     */
    public void consumeOrderAsync(final String orderId, final ConsumeCallback callback) {
        // The callback always gets a null OrderInfo, because only the id is known here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConsumeResult consumeResult = getInstance().consumeOrder(orderId);
                if (null != callback)
                    callback.onResult(consumeResult, null);
            }
        }).start();
    }

    private String getDeviceId() {
        // The first non-empty value wins, in the order get_imei, get_oaid, get_androidid,
        // get_uuid; if all are empty, an empty string is returned.
        String deviceId = Utils.get_imei();
        if (!TextUtils.isEmpty(deviceId))
            return deviceId;
        deviceId = Utils.get_oaid();
        if (!TextUtils.isEmpty(deviceId))
            return deviceId;
        deviceId = Utils.get_androidid();
        if (!TextUtils.isEmpty(deviceId))
            return deviceId;
        deviceId = Utils.get_uuid();
        if (!TextUtils.isEmpty(deviceId))
            return deviceId;
        return "";
    }

    /**
     * 消耗订单单一参数
     * 1：appid
     * 2：消耗订单ID
     * 3：时间戳
     * 4：sign签名
     * 这些参数组成JSON，并编码得到的字符串
     *
     * @return
     */
    private String buildConsumeParam(String orderId) {
        String result = "";

        try {
            //原始参数
            HashMap<String, String> params = new HashMap<>();
            params.put("appid", Utils.get_appid());
            // The order id is sent under the name transactionId.
            params.put("transactionId", orderId);
            params.put("timestamp", "" + System.currentTimeMillis() / 1000);

            //添加签名参数
            String sign = signParams(params);

            JSONObject json = new JSONObject(params);
            json.put("sign", sign);

            //获取json字符串并编码
            result = EncodeUtil.encode(json.toString());
            LogUtil.log("pay-manager", "consume encode = " + result);

        } catch (Exception e) {
            LogUtil.log("pay-manager", "consume error = " + e.toString());
        }
        return result;
    }


    /**
     * 签名算法：
     * 1：排序
     * 2：key
     *
     * @param params 基本参数
     * @return 签名
     */
    private String signParams(HashMap<String, String> params) {

        // TreeMap orders the keys by String comparison, and empty values and any "sign" key are
        // left out before "key=" and the app key are appended. For example, appid=A, timestamp=T,
        // transactionId=X gives "appid=A&timestamp=T&transactionId=X&key=K", which is then
        // digested and upper-cased. An empty deviceId is therefore missing from the signed string,
        // even though buildUnshippedQuery still puts it in the JSON.
        StringBuffer result = new StringBuffer();

        TreeMap<String, String> keyTreeMap = new TreeMap<String, String>(params);
        for (Map.Entry<String, String> entry : keyTreeMap.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length() > 0 && !"sign".equals(entry.getKey())) {
                result.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
        }
        result.append("key=").append(Utils.get_appkey());
        return DigestUtil.digest(result.toString()).toUpperCase();
    }


    public void markBeforeReplenish(String orderId, String externalOrderId) {
        // Removes the id from the "orders_paysuccess_before_replenish" record, using
        // externalOrderId when orderId is empty.
        removeRecord("orders_paysuccess_before_replenish",
                TextUtils.isEmpty(orderId) ? externalOrderId : orderId);
    }

}
