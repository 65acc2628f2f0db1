package sdk.platform.pay.callback;

import com.brilavan.pay.bean.ConsumeResult;
import com.brilavan.pay.bean.OrderInfo;

/**
 * 替身 (stand-in)：平台的消耗结果回调接口。
 */
public interface ConsumeCallback {

    void onResult(ConsumeResult payOrder, OrderInfo payInfo);
}
