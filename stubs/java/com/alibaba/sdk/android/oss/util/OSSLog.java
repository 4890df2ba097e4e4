// Stand-in for the old Alibaba OSS API's OSSLog (com.alibaba.sdk.android.oss.util).
package com.alibaba.sdk.android.oss.util;

public class OSSLog {

    public static void enableLog() {
    }
}
