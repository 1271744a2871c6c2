/*
 * Callbacks for an operate/key change and for peer comments, optionally naming a recipient.
 */
package solrinor.app.xfb.utils;

public interface Callback_activity {
	public void changeToDown(int operate,boolean key);
	public void callback_peerComment(String cstid,String content);
	public void callback_peerComment(String cstid,String content,String touser);
}
