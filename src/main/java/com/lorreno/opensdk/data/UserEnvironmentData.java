package com.lorreno.opensdk.data;

/**
 * The user's environment (network type and phone version) as sent with the SDK's reports.
 */
public class UserEnvironmentData {
    private static final UserEnvironmentData instance = new UserEnvironmentData();
    /**
     * Read once, when the instance is made; a later network change is not seen. Without a context
     * this is "NONE".
     */
    private final String clientNetworkType = InternetUtil.getInstance().getNetworkType();
    private final String mobileVersion = InternetUtil.getInstance().getMobileVersion();

    public static UserEnvironmentData getInstance() {
        return instance;
    }
}
