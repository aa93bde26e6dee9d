/*
 * Finds network facts about the local machine by running OS commands and parsing their text
 * output. These facts are the default gateway, a site-local IPv4 address whose gateway answers a
 * ping, free or bindable ports, and the processes holding a port, found through netstat, /proc/net
 * and ps. The static block checks the OS once at class load and fixes the ping and route commands
 * every later call uses. On Windows a StreamGobbler thread reads the route output and counts down
 * the static latch, and the caller waits on that latch before reading its result. Failures are
 * printed and turned into null, false, 0 or an empty list.
 */
package com.orange.tv.util;

import com.orange.tv.model.ProcessInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class IPUtil {

	/**
	 * Replaced with a fresh one-count latch on each Windows gateway lookup and counted down by
	 * StreamGobbler when it stops reading.
	 */
	private static CountDownLatch latch;
	/**
	 * Addresses that isRealIP rejects when getLocalIpAddress picks a local address.
	 */
	private static List<String> speicalIPList = new ArrayList<String>();	
	static{
		speicalIPList.add("10.0.2.15");
	}
	
	private static boolean isWindowsOS;
	private static String pingCommond;
	private static String routeCommond;
	static{
		// Any os.name containing "Windows" selects route print and the -n count flag. Every other
		// OS gets the -c flag and reads the kernel route table from /proc.
		if(System.getProperty("os.name").indexOf("Windows") != -1){
			isWindowsOS = true;
			pingCommond = "ping -n 1 ";
			routeCommond = "route print 0.0.0.0";
		}else{
			isWindowsOS = false;
			pingCommond = "ping -c 1 ";
			routeCommond = "cat /proc/net/route";
		}
	}	
	
	public static String getGateWayIP(){
		return isWindowsOS ? getWindowsOSGateWayIP() : getOtherOSGateWayIP();
	}
	
	private static String getWindowsOSGateWayIP(){
		String gateWay = null;
		try{
			Process process = Runtime.getRuntime().exec(routeCommond);
			// The gobbler is started before waitFor so the command's output is drained while it
			// runs instead of filling the pipe.
			StreamGobbler sg = new StreamGobbler(process.getInputStream(),"INFO");
			latch = new CountDownLatch(1);
			sg.start();
			int exitVal = process.waitFor();
            if (exitVal == 0) {
            	// Waits at most one second; if the thread has not finished parsing by then,
            	// getGateWayIP can still return null.
            	latch.await(1, TimeUnit.SECONDS);
            	gateWay = sg.getGateWayIP();
            }			
		}catch(Exception e){
			e.printStackTrace();
		}		
		return gateWay;
	}
	
	private static String getOtherOSGateWayIP(){
		try{
			Process process = Runtime.getRuntime().exec(routeCommond);
			// Output is read only after the process exits, and only when the exit code is 0.
			int exitVal = process.waitFor();
            if (exitVal == 0) {
            	BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            	int lineCount = 0;
            	String line;
            	String ip = null;
            	while((line = br.readLine()) != null){
            		line = line.trim();
            		String[] ss = line.split("\t");
            		if(lineCount > 0 && !ss[2].equals("00000000")){
            			// parseUnsignedInt accepts values with the top bit set, such as a gateway
            			// whose last octet is 128 or more, which parseInt would reject.
            			ip = parseHexInt2Str(Integer.parseUnsignedInt(ss[2],16));
            			break;
            		}
            		lineCount++;
            	}
            	br.close();
            	return ip;
            }else{
            	return null;
            }
		}catch(Exception e){
			e.printStackTrace();
		}		
		return null;
	}
	
	/**
	 * Takes bytes from lowest to highest to match the hex byte order in /proc/net/route, so
	 * 0x0101A8C0 gives 192.168.1.1.
	 */
	private static String parseHexInt2Str(int i){
		int left = i & 0xff;
		int secondLeft = i >> 8 & 0xff;
		int secondRight = i >> 16 & 0xff;
		int right = i >> 24 & 0xff;
		return left + "." + secondLeft + "." + secondRight + "." + right;
	}
	
	public static String getLocalIpAddress(boolean checkGateWay) {
		return getLocalIpAddress(checkGateWay,null);
    }
	
	public static String getLocalIpAddress(boolean checkGateWay,String gateWay) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                if(intf.getDisplayName().indexOf("Virtual") != -1){ //这里过滤掉了虚拟网卡
                	continue;
                }
                
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress.isSiteLocalAddress()) {
                    	String ip = inetAddress.getHostAddress();
                    	// The dot test keeps dotted IPv4 text and drops IPv6 site-local addresses,
                    	// which use colons.
                    	if(ip.indexOf(".") != -1 && isRealIP(ip)){
                    		if(!checkGateWay){
                    			return ip;
                    		}
                    		String ipGateWay = gateWay;
                    		if(ipGateWay == null){
                            	int index = ip.lastIndexOf(".");
                            	ipGateWay = ip.substring(0,index + 1) + "1";
                            }
                            boolean flag = isAvailable(ipGateWay);
                            if(flag){
                            	return ip;
                            }
                    	}
                    }
                }
            }
        } catch (SocketException ex) {
        	ex.printStackTrace();
        }
        return null;
    }
	
	/**
	 * A host counts as reachable only when a single ping exits with 0 and some output line
	 * contains TTL in any letter case. A nonzero exit or any exception gives false.
	 */
	public static boolean isAvailable(String gateWay){
		try{
			Process process = Runtime.getRuntime().exec(pingCommond + gateWay);
			int exitVal = process.waitFor();
            if (exitVal == 0) {
            	BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            	String line;
            	boolean isDo = false;
            	while((line = br.readLine()) != null){
            		line = line.toUpperCase();
            		if(line.indexOf("TTL") != -1){
            			isDo = true;
            			break;
            		}
            	}
            	br.close();
            	return isDo;
            }			
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	private static boolean isRealIP(String ip) {
		return !speicalIPList.contains(ip);
	}
	
    /**
     * Binding to port 0 lets the OS choose a free port. The socket is closed before returning, so
     * the caller must bind the port again itself. Returns 0 if the bind fails.
     */
    public static int getCanUsePort(){
    	ServerSocket ss = null;       
        int port = 0;
		try {
			ss = new ServerSocket(0);
			port = ss.getLocalPort();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (ss != null) {
                try {
                	ss.close();
                } catch (IOException e) {

                }
            }
		}
		return port;
    }
    
    /**
     * The port counts as usable only if it binds on the wildcard address, then loopback, then the
     * gateway-checked local address, stopping at the first failure. A null local address makes
     * InetSocketAddress throw, which bindPort turns into false.
     */
    public static boolean checkPort(int port){
    	boolean bool = bindPort("0.0.0.0", port);
    	if(bool){
    		if(bindPort("127.0.0.1", port)){
    			return bindPort(getLocalIpAddress(true,getGateWayIP()), port);
    		}
    	}
    	return false;
    }
    
    /**
     * Only probes the port: the socket is closed either way. Any exception, such as an
     * unresolvable host or an out-of-range port, yields false.
     */
    public static boolean bindPort(String ip,int port) {
    	 ServerSocket s = null;
    	 try {
    	    s = new ServerSocket();
    	    s.bind(new InetSocketAddress(ip,port));
    	    return true;
    	 } catch (Exception e) {
    		return false;
    	 }finally{
    		if( s != null){
    	    	try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    	    }
    	 }
    }
    
    /**
     * /proc/net/<type> lists ports as four uppercase hex digits, e.g. 10016 becomes ":2720". Field 7 of the
     * space-split line is read as the uid, and uid 10057 yields "app_57". The last matching line
     * wins.
     */
    private static String getAppID(int checkPort, String type) {
    	String hexPort = String.format("%04X", checkPort);
    	String cmd = "cat /proc/net/" + type;
    	InputStream is = null;
    	InputStreamReader bis = null;
    	BufferedReader br = null;
    	String appID = null;
    	try {
    	   is = Runtime.getRuntime().exec(cmd).getInputStream();
    	   bis = new InputStreamReader(is);
    	   br = new BufferedReader(bis);
    	   String port = ":" + hexPort;
    	   String line;
    	   while ((line = br.readLine()) != null) {
    	     line = line.trim();
    	     if (line.indexOf(port) != -1) {
    	       //获取uid
    	       String uidStr = line.split(" ")[7];
    	       int intUid = Integer.valueOf(uidStr);
    	       int id = intUid - 10000;
    	       appID = "app_" + id;
    	     }
    	   }
    	} catch (Exception e) {
    	  e.printStackTrace();
    	} finally {
    	  try {
    	    if (br != null) br.close();
    	    if (bis != null) bis.close();
    	    if (is != null) is.close();
    	  } catch (IOException e) {
	            e.printStackTrace();
    	  }
    	}
    	return appID;
    }
    
    /**
     * Takes the lines whose first field (USER) is the app id. Spaces are collapsed so that index 1 is
     * the pid and the last field is the process name.
     */
    private static List<ProcessInfo> getProcess(String appID) {
    	List<ProcessInfo> list = new ArrayList<ProcessInfo>();
    	String cmd = "ps";
    	InputStream is = null;
    	InputStreamReader bis = null;
    	BufferedReader br = null;
    	try {
    	  is = Runtime.getRuntime().exec(cmd).getInputStream();
    	  bis = new InputStreamReader(is);
    	  br = new BufferedReader(bis);
    	  String line;
    	  while ((line = br.readLine()) != null) {
    	    line = line.trim();
    	    // The trailing space stops app_5 from also matching lines for app_57.
    	    if (line.startsWith(appID + " ")) {
    	      // Runs of spaces are collapsed first so that index 1 really is the second column.
    	      line = line.replaceAll(" +", " ");
    	      String[] array = line.split(" ");
    	      ProcessInfo processInfo = new ProcessInfo();
    	      processInfo.setPid(Integer.valueOf(array[1]));
    	      processInfo.setProcessName(array[array.length - 1]);
    	      list.add(processInfo);
    	    }
    	  }
    	} catch (Exception e) {
    	  e.printStackTrace();
    	} finally {
    	  try {
    	    if (br != null) br.close();
    	    if (bis != null) bis.close();
    	    if (is != null) is.close();
    	  } catch (IOException e) {
    	    e.printStackTrace();
    	  }
    	}
    	return list;
    }
    
    /**
     * 查找占用该端口的进程
     */
    public static List<ProcessInfo> getPid(int checkPort) {
    	String type = null;
    	String cmd = "netstat -anp";
    	InputStream is = null;
    	InputStreamReader bis = null;
    	BufferedReader br = null;
    	try {
    	  is = Runtime.getRuntime().exec(cmd).getInputStream();
    	  bis = new InputStreamReader(is);
    	  br = new BufferedReader(bis);
    	  // Matches the decimal port followed by a space, e.g. ":10016 ", so port 1001 does not
    	  // match 10016. The first word of the last matching line, such as tcp or udp, names the
    	  // /proc/net table that getAppID reads.
    	  String port = ":" + checkPort + " ";
    	  String line;
    	  while ((line = br.readLine()) != null) {
    	    line = line.trim();
    	    if (line.indexOf(port) != -1) {
    	      type = line.substring(0,line.indexOf(" "));
    	    }
    	  }
    	} catch (Exception e) {
    	  e.printStackTrace();
    	} finally {
    	  try {
    	    if (br != null) br.close();
    	    if (bis != null) bis.close();
    	    if (is != null) is.close();
    	  } catch (IOException e) {
    	    e.printStackTrace();
    	  }
    	}
    	// Every stage returns an empty list rather than null when nothing is found, so callers can
    	// iterate the result directly.
    	if(type == null){
    	  return new ArrayList<ProcessInfo>();
    	}
    	String appID = getAppID(checkPort, type);
    	if(appID == null){
    	  return new ArrayList<ProcessInfo>();
    	}
    	return getProcess(appID);
    }

    static class StreamGobbler extends Thread
	{
	    /** 需要读取的输入流 */
	    InputStream is;
	    /** 流显示的类型，如：错误流或者信息流 */
	    String type;
	    /** 网关IP */
	    String gateWayIP;

	    StreamGobbler(InputStream is, String type)
	    {
	        this.is = is;
	        this.type = type;
	    }

	    /** 读取流，获取默认路由的网关IP */
	    @Override
		public void run()
	    {
	    	BufferedReader br = null;
	    	InputStreamReader isr = null;
	        try
	        {
	            isr = new InputStreamReader(is);
	            br = new BufferedReader(isr);
	            String line;
	            while ((line = br.readLine()) != null)
	            {
	            	line = line.trim();
	            	line = line.replaceAll(" {2,}", " ");
	                if(line.startsWith("0.0.0.0")){
	                	gateWayIP = line.split(" ")[2];
	                	break;
	                }
	            }
	            isr.close();
	            br.close();
	            
	        }
	        catch (IOException ioe)
	        {
	            ioe.printStackTrace();
	        }finally{
	        	// Counted down in finally so the waiting caller is released even after a read
	        	// error or when no default route line appears.
	        	latch.countDown();
	        }
	    }
	    
	    /**
	     * Stays null until run finds a default route line; read it only after the latch has been
	     * released.
	     */
	    public String getGateWayIP(){
	    	return gateWayIP;
	    }
	}
}
