/*
 * Checked IOException subtype that the TVSocketClient constructor throws when no usable local port
 * is found; the two-argument form also records a cause.
 */
package com.orange.tv.exception;

import java.io.IOException;

/**
 * 类说明     端口高压 <br>
 */
public class PortException extends IOException {

    private static final long serialVersionUID = -1564622106621515133L;

    /**
     * 构造函数 <br>
     */
    public PortException(String msg, Throwable e) {
        super(msg);
        initCause(e);
    }

    public PortException(String msg) {
        super(msg);
    }
}
