/*
 * Parses an XML string into objects as a Callable, on whatever thread runs it. falg picks the
 * XmlParserManager call: 1 gives a bean list, 2 a query result, and any other value a single bean.
 */
package solrinor.app.xfb.net;

import java.util.concurrent.Callable;

import solrinor.app.xfb.manager.XmlParserManager;

public class GetList<T> implements Callable{
	
	private String xml;
	private String root;
	/**
	 * Only its runtime class is used, as the parse target type, so it must not be null.
	 */
	private Object obj;
	private int falg;
	
	
	
	public GetList(String xml, String root,Object obj,int falg) {
		this.xml = xml;
		this.root = root;
		this.obj = obj;
		this.falg = falg;
	}



	@Override
	public Object call() throws Exception {
		if(falg==1){
			return 	XmlParserManager.getBeanList(xml, root, obj.getClass());
		}else if(falg ==2){
			return XmlParserManager.getQueryResult(xml, root, obj.getClass());
		}else{
			return XmlParserManager.getBean(xml, root, obj.getClass());
		}
	}

}
