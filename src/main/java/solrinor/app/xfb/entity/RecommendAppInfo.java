/*
 * Holds an app's name, description, URL and icon. Its serialVersionUID is derived by the JVM.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 推荐应用实体
 * 
 * 
 */
public class RecommendAppInfo implements Serializable {
	public String appname, appdescription, appurl, appicon;
}
