/*
 * Turns a byte count into a whole percentage of a set total and passes it as a string to
 * DownloadTask's progress publishing.
 */
package com.mivaro.util;

/**
 * 下载文件监听器
 * 
 */
public class DownloadProgressListener {
	private long totalSize;
	final DownloadTask task;

	public DownloadProgressListener(DownloadTask task) {
		this.task = task;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void onProgress(long size) {
		// setTotalSize must first set a nonzero total, or this long division throws; e.g. 250 of
		// 1000 gives "25".
		task.publishDownloadProgress(new String[] { "" + (int) (size * 100 / totalSize) });
	}
}
