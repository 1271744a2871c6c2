/*
 * Wraps one java_websocket client connection and forwards its events to a Handler. connect()
 * builds the underlying client once, with the stored headers, and starts it. Every callback first
 * checks mClosed, so after disconnect() or after the first close or error nothing more reaches the
 * Handler. Each connection therefore reports at most one of onDisconnect or onError. send()
 * refuses to write once mClosed is set or before connect() has run.
 */
package solrinor.app.xfb.chatManager;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import solrinor.app.xfb.utils.UtilsLog;

/**
 * 聊天长连接：包装 org.java_websocket 的客户端，把连接、文本、断开和错误交给Handler。
 * extraHeaders 在握手时作为请求头发出(ChatService放username、city、imeinew和
 * Sec-WebSocket-Protocol)。connect() 不阻塞，结果从 Handler.onConnect/onError 回来。
 */
public class WebSocketClient {

	/**
	 * 回调在连接自己的线程上执行
	 */
	public interface Handler {
		void onConnect();

		void onMessage(String message);

		void onMessage(byte[] data);

		void onDisconnect(int code, String reason);

		void onError(Exception error);

		/**
		 * stopThread() 通知：停掉这条连接的心跳线程
		 */
		void onStopThread();
	}

	private static final String TAG = "WebSocketClient";

	private final URI mURI;
	private final Handler mHandler;
	/**
	 * Filled once by the constructor; pairs with a null name or value are dropped, and a repeated
	 * name keeps the last value.
	 */
	private final Map<String, String> mHeaders = new HashMap<String, String>();
	/**
	 * Null until connect() and never cleared, which is why one object can connect only once.
	 */
	private org.java_websocket.client.WebSocketClient mSocket;
	/**
	 * disconnect() 主动关闭后为true，之后的断开和错误不再交给Handler，免得再触发重连
	 */
	private volatile boolean mClosed = false;

	public WebSocketClient(URI uri, Handler handler, List<BasicNameValuePair> extraHeaders) {
		mURI = uri;
		mHandler = handler;
		if (extraHeaders != null) {
			for (BasicNameValuePair pair : extraHeaders) {
				if (pair != null && pair.getName() != null && pair.getValue() != null) {
					mHeaders.put(pair.getName(), pair.getValue());
				}
			}
		}
	}

	/**
	 * 开始连接(后台线程)。同一个对象只连接一次，重连时ChatService新建一个。
	 */
	public synchronized void connect() {
		if (mSocket != null) {
			return;
		}
		// Reset here so that a disconnect() called before the first connect does not silence the
		// new connection.
		mClosed = false;
		mSocket = new org.java_websocket.client.WebSocketClient(mURI, mHeaders) {

			@Override
			public void onOpen(ServerHandshake handshakedata) {
				UtilsLog.e(TAG, "onOpen " + mURI);
				// An open arriving after disconnect() is not reported, so the service does not
				// treat a closed connection as live.
				if (!mClosed) {
					mHandler.onConnect();
				}
			}

			@Override
			public void onMessage(String message) {
				if (!mClosed) {
					mHandler.onMessage(message);
				}
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				if (!mClosed) {
					// The remaining bytes are copied out, which also advances the buffer's
					// position to its limit.
					byte[] data = new byte[bytes.remaining()];
					bytes.get(data);
					mHandler.onMessage(data);
				}
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				UtilsLog.e(TAG, "onClose " + code + " " + reason + " remote=" + remote);
				if (!mClosed) {
					// mClosed is set before the Handler runs, so a second event, such as an error
					// after this close, is not reported again.
					mClosed = true;
					mHandler.onDisconnect(code, reason);
				}
			}

			@Override
			public void onError(Exception ex) {
				UtilsLog.e(TAG, "onError " + ex);
				// A failed connect is followed by onClose; report it once, as an error.
				if (!mClosed) {
					mClosed = true;
					mHandler.onError(ex);
				}
			}
		};
		mSocket.connect();
	}

	/**
	 * 发送一条文本帧。未连接或已关闭时抛异常，调用方自己捕获。
	 */
	public void send(String message) {
		org.java_websocket.client.WebSocketClient socket = mSocket;
		// Once mClosed is set, send fails even though the socket object still exists. Example:
		// after onError, addFriend's send throws and the user sees its failure toast.
		if (socket == null || mClosed) {
			throw new IllegalStateException("websocket not connected");
		}
		socket.send(message);
	}

	/**
	 * 主动关闭连接。之后不再回调Handler。
	 */
	public void disconnect() {
		// The flag is set before close(), so the onClose that close() triggers is not passed to
		// the Handler.
		mClosed = true;
		org.java_websocket.client.WebSocketClient socket = mSocket;
		if (socket != null) {
			socket.close();
		}
	}

	/**
	 * 通知Handler停掉这条连接的心跳线程
	 */
	public void stopThread() {
		// This is forwarded whatever the connection state, even before connect() or after a
		// disconnect.
		mHandler.onStopThread();
	}
}
