/*
 * Persists the logged-in user as a shared-preference entry. The user's raw reply XML is kept in a
 * separate cache keyed by username. getUserInfo rebuilds a user from both: it parses the
 * usernewcode entries of the XML into projectInfos, but only when a password is stored.
 * saveUserInfo reads back through getUserInfo, and clearPassword blanks both stores except for the
 * username.
 */
package solrinor.app.xfb.manager;

import android.content.Context;

import com.solvivo.solrinor.AgentApp;

import java.util.ArrayList;

import solrinor.app.xfb.entity.ProjectInfo;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.manager.cache.UserInfoCache;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;

public class UserInfoManager {
	private static final String USER_INFO = "user_info";
	private UserInfoCache cache = null;
	Context mContext = null;
	private AgentApp mApp = AgentApp.getSelf();
	public UserInfoManager(Context context){
		mContext = context;
		cache = new UserInfoCache(context, "");
	}
	public void saveUserInfo(UserInfo u){
		new ShareUtils(mContext).setShareForEntry(USER_INFO, u);		
		if (cache == null) {
			cache = new UserInfoCache(mContext, "");
		}								
		if (u != null 
				&& !StringUtils.isNullOrEmpty(u.username) && !StringUtils.isNullOrEmpty(u.xml)) {
			// The XML is cached before getUserInfo is called below, so that call parses the XML
			// just written.
			cache.put(u.username, u.xml);
	        UtilsLog.i("msg", "write cache!"+u.xml);	        
			// Fills the in-memory user with the project list parsed from the saved XML, matching
			// what a later read would return.
			if (u.projectInfos.isEmpty()) {
				// 内存里的用户也要有答复里的绑定楼盘(usernewcode),和从存储读回时一样
				u.projectInfos.addAll(getUserInfo().projectInfos);
			}
		}
	}
	
	public void clearPassword(){
		ShareUtils share = new ShareUtils(mContext);
		UserInfo userinfo = share.getEntryForShare(USER_INFO, UserInfo.class);
		
		UserInfo u = new UserInfo();
		if(userinfo != null){
			u.username = userinfo.username;
		}
		share.setShareForEntry(USER_INFO, u);
		mApp.setUserInfo_Xfb(u);
		// Caching an empty string makes a later getUserInfo parse no projects for this username.
		cache.put(u.username, "");
		UtilsLog.i("msg", "clear cache!");
	}
	
	public UserInfo getUserInfo(){
		
		UserInfo u = new ShareUtils(mContext).getEntryForShare(USER_INFO, UserInfo.class);
		if(u == null) u = new UserInfo();
		if(u.projectInfos == null) u.projectInfos = new ArrayList<ProjectInfo>();		
		// Without a stored password, xml stays unset and projectInfos stays empty. A parse failure
		// is ignored and also leaves the list empty.
		if(!StringUtils.isNullOrEmpty(u.password)) {
			UtilsLog.i("msg", "read cache!");
			String xml = cache.get(u.username);
			UtilsLog.i("msg", "read cache!"+xml);
			u.xml = xml;
			if(!StringUtils.isNullOrEmpty(xml)){
				try {
					ArrayList<ProjectInfo> arr = XmlParserManager.getBeanList(xml, "usernewcode", ProjectInfo.class);
					if(arr != null){
						u.projectInfos.addAll(arr);
					}
				} catch (Exception e) {
				}
			}
		}
		
		return u;
	}
}
