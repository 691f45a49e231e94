/*
 * Response shape for the policy text request: code is compared against the three constants, msg
 * carries a message, and the text sits in obj.privContent.
 */
package com.zalvora.fighter.entity;

/**
 * 协议隐私接口返回值
 */
public class PolicyModel {
    /**
     * 加载数据成功
     */
    public static final int SUCCESSCODE = 200;
    /**
     * 加载数据失败
     */
    public static final int ERRORCODE = 0;

    /**
     * 加载用户已经存在
     */
    public static final int USEREXISTCODE = 1;

    public int code;
    public Obj obj;
    public String msg;

    public static class Obj {
        public String privContent;
    }
}
