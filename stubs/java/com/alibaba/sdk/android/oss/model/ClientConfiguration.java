// Stand-in for the old Alibaba OSS API's ClientConfiguration (com.alibaba.sdk.android.oss.model): network settings the local stand-in has no use for.
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {

    public void setConnectTimeout(int millis) {
    }

    public void setSocketTimeout(int millis) {
    }

    public void setMaxConnections(int count) {
    }
}
