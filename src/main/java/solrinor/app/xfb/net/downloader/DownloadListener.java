package solrinor.app.xfb.net.downloader;

/**
 * Progress of one file download, called on the download's own thread.
 */
public interface DownloadListener {
	/** 文件总大小(字节), 开始传输前调用一次 */
	void onGetFileSize(int fileSize);

	/** 已下载的字节数(含续传前已有的部分), 传输中多次调用 */
	void onDownloadSize(int size);

	/** 下载完成, 文件已完整 */
	void onDownloadFinish();

	/** 下载失败 */
	void onDownloadFailure();
}
