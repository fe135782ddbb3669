/*
 * Immutable pair of an action name and its data string, posted through EventBus; the test shows
 * MainActivity handing both to the page's H5ToAPPCallBack.
 */
package com.mellevia.yaodian.yuanzhilindayaofang.bean;

public class H5ToAPPCallBackEvent {
    private final String action;
    private final String data;

    public H5ToAPPCallBackEvent(String action, String data) {
        this.action = action;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
