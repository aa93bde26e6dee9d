/*
 * Wraps one shared TVNioClient in static methods, so callers can find TV devices, connect to one,
 * exchange commands and register listeners without holding a client instance. init must run first.
 * It builds the client over TCP, naming it from the device model and the given msi, and every
 * method except getUid and the send methods dereferences that client. Send methods check the
 * connection state before delegating, while listener and reconnect calls pass straight through.
 * destory releases the client's sockets and threads but keeps the instance, so a later init call
 * does not build a new one.
 */
package com.orange.tv.client;

import android.os.Build;

import com.orange.tv.client.nio.TVNioClient;
import com.orange.tv.core.SocketType;
import com.orange.tv.exception.ConnectException;
import com.orange.tv.model.ServerDevice;
import com.orange.tv.notification.ClientFileNotification;
import com.orange.tv.notification.ClientNotification;
import com.orange.tv.notification.ClientSystemNotification;
import com.orange.tv.notification.ClientUserNotification;

import java.util.List;

/***
 * TV Control 客户端
 * 
 */
public class TVcontrolClient {
    /**
     * Connection states compared against the client's getConnectState result; the send methods
     * reject only NO_CONNECT, so a command still goes out during ING_CONNECT.
     */
    public static final int NO_CONNECT = 0;
    public static final int ING_CONNECT = 1;
    public static final int HAS_CONNECT = 2;
    /**
     * Uid from the last connectDevice call. It is stored before the connection is tried, so it
     * stays even when connect throws, and it is -1 until the first call.
     */
    private static String controlUid = "-1";
    private static TVClient tcpClient;

    /***
     * 初始化
     * @throws Exception
     */
    public static void init(String msi) throws Exception {
        // Only the first call builds a client; later calls with another msi keep the original
        // client name.
        if (tcpClient == null) {
            tcpClient = new TVNioClient("oge-control:" + Build.MODEL + " msi:" + msi, true, SocketType.TCP);
        }
    }

    /**
     * 获取连接状态
     * 
     * @return
     */
    public static int getConnectState() {
        return tcpClient.getConnectState();
    }

    /**
     * 获取当前连接ip
     * 
     * @return
     */
    public static String getCurrentConnectIp() {
        return tcpClient.getConnectIp();
    }

    /***
     * 连接电视
     * 
     * @throws Exception
     */
    public static void connectDevice(ServerDevice serverDevice, String uid, String uname) throws Exception {
        if (uid == null) {
            throw new NullPointerException("没有uid");
        }
        // Set before connect so getUid already reports the new uid while the connection is in
        // progress.
        controlUid = uid;
        tcpClient.connect(uname, uid, serverDevice);
    }

    /**
     * 获取uid
     * 
     * @return
     */
    public static String getUid() {
        return controlUid;
    }

    /***
     * 设置是否自动重连
     * 
     * @param autoReConnect
     */
    public static void setAutoReconnect(boolean autoReConnect) {
        tcpClient.setAutoReconnect(autoReConnect);
    }

    /***
     * 是否自动重连
     * 
     * @return
     */
    public static boolean isAutoReconnect() {
        return tcpClient.isAutoReconnect();
    }

    /***
     * 重连
     * @return
     */
    public static boolean reconnect() {
        return tcpClient.reconnect();
    }

    /***
     * 获取当前的设备列表
     * @return
     */
    public static List<ServerDevice> getDeviceList() {
        List<ServerDevice> serverDeviceList = tcpClient.search();
        // Reordering happens only with two or more devices and a known connection IP; otherwise
        // the search result is returned unchanged.
        if (serverDeviceList.size() > 1 && tcpClient.getConnectIp() != null) {
            ServerDevice currentServerDevice = null;
            // Scans the whole list, so if several devices share the connected IP, the last one
            // wins.
            for (int i = 0; i < serverDeviceList.size(); i++) {
                if (tcpClient.getConnectIp().equals(serverDeviceList.get(i).getIp())) {
                    currentServerDevice = serverDeviceList.get(i);
                }
            }
            if (currentServerDevice != null) {
                serverDeviceList.remove(currentServerDevice);
                serverDeviceList.add(0, currentServerDevice);
            }
            return serverDeviceList;
        }
        return serverDeviceList;
    }

    /***
     * 添加监听
     * @param listener
     */
    public static void addListener(ClientUserNotification listener) {
        // The true flag is what distinguishes this from addUdpListener, which passes false for UDP
        // messages.
        tcpClient.addUserListener(listener, true);
    }

    /***
     * 设置udp的消息监听
     * @param listener
     */
    public static void addUdpListener(ClientUserNotification listener) {
        tcpClient.addUserListener(listener, false);
    }

    /***
     * 移除监听
     * @param listener
     */
    public static void removeListener(ClientNotification listener) {
        tcpClient.removeListener(listener, true);
    }

    /***
     * 移除udp的消息监听
     * @param listener
     */
    public static void removeUdpListener(ClientNotification listener) {
        tcpClient.removeListener(listener, false);
    }

    /***
     * 设置文件监听
     * @param listener
     */
    public static void addFileListener(ClientFileNotification listener) {
        tcpClient.addFileListener(listener);
    }

    /***
     * 设置系统通知监听
     * @param listener
     */
    public static void setSystemListener(ClientSystemNotification listener) {
        tcpClient.addSystemListener(listener);
    }

    /***用tcp发送指令
     * @param commond
     * @throws ConnectException
     */
    public static void sendCommond(String commond) throws ConnectException {
        // A missing client or a NO_CONNECT state becomes a ConnectException; the client itself
        // skips TCP writes without error while its connected flag is false.
        if (tcpClient != null && tcpClient.getConnectState() != NO_CONNECT) {
            tcpClient.sendCommond4Tcp(commond, false);
        } else {
            throw new ConnectException("发送失败,网络连接失效!");
        }
    }

    /***用udp发送指令
     * @param commond
     * @throws ConnectException 
     */
    public static void sendUdpCommond(String commond) throws ConnectException {
        if (tcpClient != null && tcpClient.getConnectState() != NO_CONNECT) {
            tcpClient.sendCommond4Udp(commond, false);
        } else {
            throw new ConnectException("发送失败,网络连接失效!");
        }
    }

    /***发送系统级的指令
     * @param commond
     * @throws ConnectException
     */
    public static void sendSystemCommond(String commond) throws ConnectException {
        if (tcpClient != null && tcpClient.getConnectState() != NO_CONNECT) {
            // Same path as sendCommond but with the system flag set on the BaseMessage.
            tcpClient.sendCommond4Tcp(commond, true);
        } else {
            throw new ConnectException("发送失败,网络连接失效!");
        }
    }

    /***
     * 需要手动调用来取消使用功能
     */
    public static void destory() {
        // Does nothing before init; the client reference is kept after destroy.
        if (tcpClient != null) {
            tcpClient.destroy();
        }
    }
}
