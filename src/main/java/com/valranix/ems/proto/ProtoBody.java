/*
 * A message body is built on request from a context, and its result type is left to each
 * implementation.
 */
package com.valranix.ems.proto;

import android.content.Context;

public interface ProtoBody {

    // 获取协议消息中的消息体
    public Object getBody(Context _context);
}
