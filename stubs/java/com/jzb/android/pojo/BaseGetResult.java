// Stand-in for the partner library's BaseGetResult (com.jzb.android.pojo): the answer of the partner server.
package com.jzb.android.pojo;

public class BaseGetResult {
}
