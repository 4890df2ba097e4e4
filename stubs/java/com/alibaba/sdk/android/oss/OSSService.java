// Stand-in for the old Alibaba OSS API's OSSService (com.alibaba.sdk.android.oss): buckets are folders under the folder the system property oss.dir names (default: java.io.tmpdir/oss).
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.File;

public class OSSService {

    OSSService() {
    }

    public void setApplicationContext(Context context) {
    }

    public void setGlobalDefaultHostId(String hostId) {
    }

    public void setGlobalDefaultACL(AccessControlList acl) {
    }

    public void setAuthenticationType(AuthenticationType type) {
    }

    public void setGlobalDefaultTokenGenerator(TokenGenerator generator) {
    }

    public void setCustomStandardTimeWithEpochSec(long epochSec) {
    }

    public void setClientConfiguration(ClientConfiguration conf) {
    }

    public OSSBucket getOssBucket(String bucketName) {
        String root = System.getProperty("oss.dir", new File(System.getProperty("java.io.tmpdir"), "oss").getPath());
        return new OSSBucket(new File(root, String.valueOf(bucketName)));
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(new File(bucket.getFolder(), objectKey));
    }
}
