/*
 * Holds a process id and process name as a plain mutable pair; they read as 0 and null until set.
 */
package com.orange.tv.model;

/**
 * 占用端口的进程：pid 和进程名（IPUtil.getPid）
 */
public class ProcessInfo {
	private int pid;
	private String processName;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}
}
