/*
 * Stand-in for the IM command bus of the chat socket library (com.yxd.socket.respone): matches
 * the messages that arrive on the chat socket to the requests that registered for them, in
 * process.
 *
 * A screen or service sends a command (e.g. "getbuddy") with a messagekey over the socket and
 * registers itself for that key. ChatService hands every socket message to startRegister: the
 * server's receipt "messagekey=K" with the command "command", and the command's own answer (a
 * chat message with that messagekey and command). The bus then calls the registered handler's
 * public methods <command>Start(String message) and <command>End(String message), on the main
 * looper, and forgets the key after End:
 *  - a command of the first list ("one") is answered by its receipt alone: the receipt gives
 *    Start and End;
 *  - every other command (the second list "two", e.g. getbuddy) is answered by its answer and its
 *    receipt: the answer gives Start, the receipt gives End; End always comes after Start, in
 *    whatever order the two arrive.
 * A handler without such a method is skipped; a message for an unregistered key is ignored.
 */
package com.yxd.socket.respone;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EventBus {
	private static final String TAG = "EventBus";
	/** 服务器回执的命令名 */
	private static final String RECEIPT = "command";

	private final Set<String> receiptOnly = new HashSet<String>();
	private final Set<String> answerAndReceipt = new HashSet<String>();
	private final Map<String, Registration> registrations = new HashMap<String, Registration>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static class Registration {
		final WeakReference<Object> handler;
		final String command;
		boolean started;
		String receipt;

		Registration(Object handler, String command) {
			this.handler = new WeakReference<Object>(handler);
			this.command = command;
		}
	}

	/**
	 * @param one 只有回执的命令，逗号分隔
	 * @param two 先有应答、再有回执的命令，逗号分隔
	 */
	public EventBus(String one, String two) {
		addAll(receiptOnly, one);
		addAll(answerAndReceipt, two);
	}

	private static void addAll(Set<String> set, String commas) {
		if (commas == null) {
			return;
		}
		for (String command : commas.split(",")) {
			if (command.trim().length() > 0) {
				set.add(command.trim());
			}
		}
	}

	/**
	 * 登记handler等待messagekey对应的命令结果
	 */
	public synchronized void register(Object handler, String command, String messagekey) {
		if (handler == null || command == null || messagekey == null) {
			return;
		}
		registrations.put(messagekey, new Registration(handler, command));
	}

	/**
	 * 把聊天socket收到的一条消息交给登记了messagekey的handler
	 *
	 * @param command 消息的命令名；服务器回执为"command"
	 */
	public synchronized void startRegister(String messagekey, String message, String command) {
		if (messagekey == null) {
			return;
		}
		Registration r = registrations.get(messagekey);
		if (r == null) {
			return;
		}
		boolean isReceipt = RECEIPT.equals(command);
		if (receiptOnly.contains(r.command) && !answerAndReceipt.contains(r.command)) {
			if (isReceipt) {
				registrations.remove(messagekey);
				call(r, "Start", message);
				call(r, "End", message);
			}
			return;
		}
		if (isReceipt) {
			if (r.started) {
				registrations.remove(messagekey);
				call(r, "End", message);
			} else {
				r.receipt = message;
			}
		} else if (r.command.equals(command) && !r.started) {
			r.started = true;
			call(r, "Start", message);
			if (r.receipt != null) {
				registrations.remove(messagekey);
				call(r, "End", r.receipt);
			}
		}
	}

	private void call(final Registration r, final String suffix, final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Object handler = r.handler.get();
				if (handler == null) {
					return;
				}
				Method method;
				try {
					method = handler.getClass().getMethod(r.command + suffix, String.class);
				} catch (NoSuchMethodException e) {
					return;
				}
				try {
					method.setAccessible(true);
					method.invoke(handler, message);
				} catch (InvocationTargetException e) {
					Log.e(TAG, r.command + suffix, e.getCause());
				} catch (IllegalAccessException e) {
					Log.e(TAG, r.command + suffix, e);
				}
			}
		});
	}
}
