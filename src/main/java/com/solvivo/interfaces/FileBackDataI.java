package com.solvivo.interfaces;

/**
 * 文件上传/下载结束时的回调（FilePostDown、FilePostUpload），在主线程调用
 */
public interface FileBackDataI {
	/**
	 * @param data
	 *            下载：文件保存的本地路径；上传：服务器返回的文件网络地址（或失败时的应答）
	 * @param isSuccess
	 *            是否成功
	 * @param ext
	 *            创建任务时传入的对象（如列表的ViewHolder），没有时为null
	 */
	public void onPostBack(String data, boolean isSuccess, Object ext);
}
