// Stand-in for the old Alibaba OSS API's AuthenticationType (com.alibaba.sdk.android.oss.model).
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
    ORIGIN_AKSK
}
