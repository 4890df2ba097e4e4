// Stand-in for the old Alibaba OSS API's AccessControlList (com.alibaba.sdk.android.oss.model).
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
    PRIVATE
}
