/*
 * Process-wide entry point of the payment library. init stores the context in PreferenceUtil and
 * Utils, then has PayReplenishManager schedule replenishment; onResume passes each Activity resume
 * on to it. The volatile resumeState is written by the app and read from any thread.
 */
package com.brilavan.pay.manager;

import android.content.Context;

import com.brilavan.core.common.utils.PreferenceUtil;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.bean.ConsumeResult;
import com.brilavan.pay.bean.OrderInfo;

/**
 * 支付库入口：应用启动时init，Activity.onResume时onResume
 */
public class PayManager {

    private static final PayManager INSTANCE = new PayManager();

    /**
     * 跳转外部支付应用时由应用设置为10或11
     */
    private volatile int resumeState;

    public static PayManager getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化，并在延时后查询、消耗未发货订单
     */
    public void init(Context context) {
        // Both utilities get their context before scheduleReplenish, so the scheduled work finds
        // them ready.
        PreferenceUtil.init(context);
        Utils.init(context);
        PayReplenishManager.getInstance().scheduleReplenish();
    }

    public void onResume() {
        PayReplenishManager.getInstance().onResume();
    }

    public int getResumeState() {
        return resumeState;
    }

    public void setResumeState(int resumeState) {
        this.resumeState = resumeState;
    }

    /**
     * 把onResume补单的结果交给应用设置的ReplenishListener
     */
    public void notifyReplenishResult(ConsumeResult payOrder, OrderInfo payInfo) {
        PayReplenishManager.ReplenishListener listener = PayReplenishManager.getInstance().getListener();
        // With no listener set, the result is dropped without notice.
        if (listener != null) {
            listener.onConsumeResult(payOrder, payInfo);
        }
    }
}
