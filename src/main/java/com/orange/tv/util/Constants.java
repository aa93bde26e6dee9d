/*
 * Holds the fixed network settings shared by the program: the multicast group, the broadcast and
 * HTTP ports, handshake keywords, a close wait time, a chunk size and the default socket type. It
 * also keeps a process-wide debug flag and builds the ampersand-joined first-connection suffix.
 */
package com.orange.tv.util;

import com.orange.tv.core.SocketType;

public class Constants {

    /**
     * Static and shared by every caller, it starts false until setDebugModel runs.
     */
    private static boolean debugModel;
    
    public static final String DEFAULT_MULTICAST_GROUP_IP = "228.5.6.7";
    public static final int CLIENT_BROADCAST_PORT = 10012;
    public static final int SERVER_BROADCAST_PORT = 10015;
    public static final int HTTP_SERVER_PORT = 10016;
    public static final String FIRST_CONN = "firstConn";
    public static final String CONFIRM_UDP = "confirmUdp";
    public static final String HREATBEAT = "hreatbeat";
    public static final int SOCKET_CLOSE_WAIT_TIME = 3000;
    public static final int SEND_FILE_SIZE = 10240;
    public static final boolean DEFAULT_DEBUGMODEL = false;
    public static final SocketType DEFAULT_SOCKET_TYPE = SocketType.TCP;
	
	
	public static boolean isDebugModel() {
		return debugModel;
	}

	public static void setDebugModel(boolean debugModel) {
		Constants.debugModel = debugModel;
	}

	/**
	 * Each value is preceded by '&' and nothing follows the last one. For example, uid u1, name
	 * tv, ports 10012 and 10016, true and false give "&u1&tv&10012&10016&true&false"; a null uid
	 * or name appears as "null".
	 */
	public static String getFirstConnectSuffix(String uid,String name,int port,int filePort,boolean tcp,boolean isNotity) {
		StringBuilder sb = new StringBuilder();
		sb.append("&");
		sb.append(uid).append("&");
		sb.append(name).append("&");
		sb.append(port).append("&");
		sb.append(filePort).append("&");
		sb.append(tcp).append("&");
		sb.append(isNotity);
		return sb.toString();
	}
    
}
