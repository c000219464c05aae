/*
 * A message header is built without arguments, from state the implementation already holds.
 */
package com.valranix.ems.proto;

public interface ProtoHead {

    // 获取协议消息中的消息头
    public Object getHead();
}
