package sdk.platform.core.base.config;

/**
 * 替身 (stand-in)：平台的在线参数。这里的值取自同名的Java系统属性 (-DAutoConsume=false 等)。
 */
public class OnlineConfig {

    private static final OnlineConfig INSTANCE = new OnlineConfig();

    public static OnlineConfig getInstance() {
        return INSTANCE;
    }

    /**
     * @return 参数值，未设置时为null
     */
    public String getValue(String key) {
        return System.getProperty(key);
    }
}
