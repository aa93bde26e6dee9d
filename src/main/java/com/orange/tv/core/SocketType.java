package com.orange.tv.core;

/**
 * 类说明  Socket链接类型<br>
 */
public enum SocketType {
    TCP,UDP
}
