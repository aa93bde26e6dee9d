/*
 * Checked IOException subtype that TVSocketClient.connect throws when dialing fails, keeping the
 * underlying exception as its cause.
 */
package com.orange.tv.exception;

import java.io.IOException;

/**
 * 类说明 连接服务类 反馈<br>
 */
public class ConnectException extends IOException {

    private static final long serialVersionUID = 4051333502726336620L;

    public ConnectException(String msg, Throwable e) {
        super(msg);
        initCause(e);
    }
    public ConnectException(String msg) {
        super(msg);
    }
}
