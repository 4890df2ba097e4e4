// Stand-in for the old Alibaba OSS API's OSSServiceProvider (com.alibaba.sdk.android.oss): hands out the one local OSSService.
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {

    private static final OSSService service = new OSSService();

    public static OSSService getService() {
        return service;
    }
}
