/*
 * Checked IOException subtype that HttpFileServer.start raises when its fixed port is taken; the
 * two-argument form attaches a cause through initCause.
 */
package com.orange.tv.exception;

import java.io.IOException;

/**
 * 类说明     端口占用 <br>
 */
public class BindException extends IOException {

    private static final long serialVersionUID = -1564622106621515133L;

    /**
     * 构造函数 <br>
     */
    public BindException(String msg, Throwable e) {
        super(msg);
        initCause(e);
    }

    public BindException(String msg) {
        super(msg);
    }
}
