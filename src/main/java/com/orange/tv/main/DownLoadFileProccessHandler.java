/*
 * Receives download progress from same-package code: setFileSize stores the total length, and each
 * downLoadFileProccess call turns the byte count into a percent and feeds both subclass hooks.
 */
package com.orange.tv.main;

/**下载文件进程处理器*/
public abstract class DownLoadFileProccessHandler {

	private long fileLength;

	public long getFileLength() {
		return fileLength;
	}

	void setFileSize(long fileLength) {
		this.fileLength = fileLength;
	}

	/**
	 * 该方法不能被子类覆盖，如果需要处理下载进程请覆盖{@link DownLoadFileProccessHandler#downLoadFileProccessPerCentDo}和{@link DownLoadFileProccessHandler#downLoadFileProccessDo}
	 * @param downloadFileByte
	 */
    void downLoadFileProccess(long downloadFileByte) {
    	// 文件长度未知或为0时不计算百分比
    	int perCent = fileLength > 0 ? (int)(downloadFileByte * 100 / fileLength) : 0;
    	// The percent hook runs first; e.g. 512 of 2048 bytes gives 512*100/2048 = 25, and a
    	// length of -1 or 0 gives 0.
    	downLoadFileProccessPerCentDo(perCent);
    	downLoadFileProccessDo(downloadFileByte);
	}

	/**
	 * 下载进度更新时调用，参数为已下载的百分比
	 * @param perCent
	 */
	public abstract void downLoadFileProccessPerCentDo(int perCent);
	/**
	 * 当下载进度到达每1024byte时调用
	 * @param downloadFileByte
	 */
	public abstract void downLoadFileProccessDo(long downloadFileByte);

}
