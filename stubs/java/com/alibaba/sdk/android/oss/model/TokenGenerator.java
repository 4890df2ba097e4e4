// Stand-in for the old Alibaba OSS API's TokenGenerator (com.alibaba.sdk.android.oss.model): the local stand-in never asks for a token.
package com.alibaba.sdk.android.oss.model;

public interface TokenGenerator {

    String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource);
}
