/*
 * Moves whole files over HTTP in both directions. The sendFile methods read a file or stream fully
 * into a Netty buffer and write it to a channel as a 200 response with attachment headers and an
 * exact Content-Length. httpDownload streams a URL into a local file in reads of up to 1024 bytes,
 * reporting the running byte total to a DownLoadFileProccessHandler or to standard output. It
 * returns false on failure instead of throwing.
 */
package com.orange.tv.main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.DynamicChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;

public class HttpFileManager {
	/**
	 * Sends build.xml from the working directory under the same name; errors are only printed.
	 */
	static void sendTestFile(Channel channel) {
		try {
			sendFile(channel, "build.xml", "build.xml");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * writeFile reads the input stream to its end and closes it before the response is written.
	 */
	static void sendFile(Channel channel, String fileName, InputStream fileInputStream) throws IOException {
		// 提交回复
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
		response.setHeader("Content-Type", "application/octet-stream");
		writeFile(response, fileName, fileInputStream);

		channel.write(response);
	}

	/**
	 * fileUrl is a local path; FileNotFoundException reaches the caller as an IOException.
	 */
	static void sendFile(Channel channel, String fileName, String fileUrl) throws IOException {
		
		File file = new File(fileUrl);
		FileInputStream bis = new FileInputStream(file);
		sendFile(channel, fileName, bis);
	}

	private static void writeFile(HttpResponse response, String headName, InputStream bis) throws IOException {
		response.setHeader("Content-disposition", "attachment; filename=" + headName);

		// The buffer starts at 2048 bytes and grows, so the entire file sits in memory before it
		// is sent.
		ChannelBuffer bos = new DynamicChannelBuffer(2048);
		byte[] buff = new byte[1024];
		int fileLength = 0;

		for (int readCount = bis.read(buff); readCount != -1; readCount = bis.read(buff)) {
			fileLength += readCount;
			bos.writeBytes(buff, 0, readCount);
		}

		// The header is the sum of the read counts, e.g. reads of 1024 and 300 bytes give 1324.
		response.setHeader("Content-Length", fileLength);

		if (bis != null) {
			bis.close();
		}

		response.setContent(bos);

	}
	    
	    /***
	     * 根据url下载文件到指定路径
	     * @param httpUrl 网络资源地址
	     * @param saveFilePath 文件保存路径
	     * @param timeOutSecond 连接超时秒数
	     * @param downLoadFileProccessHandler 下载进度处理器，可为null
	     * @return 是否下载成功
	     */
	    public static boolean httpDownload(String httpUrl, String saveFilePath, int timeOutSecond,DownLoadFileProccessHandler downLoadFileProccessHandler) {
	        // 下载网络文件

	    	
	        int bytesum = 0;//总共读取字节大小
	        int byteread = 0;

	        URL url;
	        try {
	            url = new URL(httpUrl);
	        } catch (MalformedURLException e1) {
	            e1.printStackTrace();
	            return false;
	        }
	        try {

	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

	            // Asking for an uncompressed body keeps the bytes received in line with
	            // getContentLength, which the progress percent is divided by.
	            conn.setRequestProperty("Accept-Encoding", "identity");

	            // Converts seconds to milliseconds, e.g. 5 becomes 5000; this limit applies to
	            // connecting only.
	            conn.setConnectTimeout(timeOutSecond * 1000);
	            
	            conn.connect();
	            
	            // getContentLength gives -1 when the length is unknown, and that value is passed
	            // on unchanged.
	            int fileSize = conn.getContentLength();
	            if(downLoadFileProccessHandler != null){
		            downLoadFileProccessHandler.setFileSize(fileSize);
	            }
	            InputStream inStream = conn.getInputStream();
	            FileOutputStream fs = new FileOutputStream(saveFilePath);
	            byte[] buffer = new byte[1024];
	            

	            while ((byteread = inStream.read(buffer)) != -1) {//-1 代表读取结束
	                bytesum += byteread;//总大小累加
	                fs.write(buffer, 0, byteread);
	                if(downLoadFileProccessHandler != null){
		                // Progress is reported after every read, so it steps by at most 1024
		                // bytes.
		                downLoadFileProccessHandler.downLoadFileProccess(bytesum);	            	
	                }else{
	                    System.out.println("已下载:" + bytesum + " byte");
	                }
	            }

	            // One more report with the final total after the loop ends.
	            if(downLoadFileProccessHandler != null){
	                downLoadFileProccessHandler.downLoadFileProccess(bytesum);	            	
	            }else{
	                System.out.println("已下载:" + bytesum + " byte");				            			
	            }
	            fs.flush();
	            fs.close();

	            conn.disconnect();
	            return true;
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	            return false;
	        } catch (IOException e) {
	            e.printStackTrace();
	            return false;

	        }
	       
	    }
	    /**
	     * 根据url下载文件到指定路径
	     * @param httpUrl 网络资源地址
	     * @param saveFilePath 文件保存路径
	     * @param timeOutSecond 连接超时秒数
	     * @return 是否下载成功
	     */
	    public static boolean httpDownload(String httpUrl, String saveFilePath, int timeOutSecond) {
	        // With no handler, progress goes to standard output.
	        return httpDownload(httpUrl, saveFilePath, timeOutSecond,null);
	    }



}
