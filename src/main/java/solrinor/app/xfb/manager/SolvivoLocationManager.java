/*
 * Wraps a location client that reports one fix per start call. The client's callback turns the fix
 * into a city name, stores the result in UtilsVar statics and in info, and posts LOCATION_SUCCESS
 * or LOCATION_ERROR to an internal handler. That handler then calls the registered
 * SolvivoLocationListener. A 30-second timer sends LOCATION_ERROR if no fix arrives. When
 * isListener is set, the city is also sent as message 1004 to the handler passed to the
 * constructor. Every successful fix saves its city in preferences, to be used later when the city
 * cannot be resolved.
 */
package solrinor.app.xfb.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.Observable;

import solrinor.app.xfb.entity.LocationInfo;
import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.utils.UtilsVar;

/**
 * 定位类
 *
 */
public class SolvivoLocationManager extends Observable {
	/**
	 * These codes are private to the internal handler; the outside handler receives 1004 instead.
	 */
	private static final int LOCATION_SUCCESS = 1;
	private static final int LOCATION_ERROR = 2;
	private LocationClient mLocClient=null;
	public mBDLocationListener mLocationListener;
	private SolvivoLocationListener mSolvivoLocationListener;
	private Handler mFilterHandler;
	private SharedPreferences lastLocationCity;
	private boolean hasCity = true;
	
	/**
	 * The handler is bound to the Looper of the thread that builds this manager, so listener
	 * callbacks run on that thread.
	 */
	private Handler handler = new Handler()   
    {  
        @Override  
        public void handleMessage(Message msg) {  
            switch(msg.what) {  
                case LOCATION_SUCCESS:  
                    if(mSolvivoLocationListener != null && info != null){
                    	mSolvivoLocationListener.locationSuccess(info, hasCity);
                    }
                    break;
                case LOCATION_ERROR:  
                	// A failure clears the shared location values so that stale coordinates are
                	// not reused.
                	UtilsVar.locationInfo = new LocationInfo(0d, 0d);
    				UtilsVar.LOCATION_X = "0.0";
    				UtilsVar.LOCATION_Y = "0.0";
    				UtilsVar.LOCATION_CITY = "";
                	if(mSolvivoLocationListener != null){
                		mSolvivoLocationListener.locationError();
                    }
                	break;
                default:
                    break;  
            }  
        }  
    };  
	private LocationInfo info;
	
	long startTime;
	/**
	 * 构造方法
	 * @param context
	 * @param handler 定位成功后接收城市消息的handler
	 */
	public SolvivoLocationManager(Context context,Handler handler) {
		// The listener is registered before any start call. GPS is enabled, and addresses are
		// requested so that getCity and getAddrStr can return values.
		mLocClient = new LocationClient(context);
		mLocationListener = new mBDLocationListener();
		mLocClient.registerLocationListener(mLocationListener);
		LocationClientOption mLocOption = new LocationClientOption();
		mLocOption.setOpenGps(true);// 打开gps
		mLocOption.setCoorType("bd09ll");// 设置坐标类型
		mLocOption.setAddrType("all");
		mLocClient.setLocOption(mLocOption);
		mFilterHandler = handler;
		// This stores lastLocateCity, which is the fallback when a later fix has no city.
		lastLocationCity = context.getSharedPreferences("lastLocationCity", Context.MODE_PRIVATE);
	}
	
	private boolean isListener;

	/**
	 * 开始定位计时，不发送城市消息；30秒内无定位结果则通知定位失败
	 */
	public void startLocation() {
		Log.d("deb", "start Location");
		// Clearing info lets the timeout tell whether this run produced a fix.
		isListener = false;
		info = null;
		startTime = System.currentTimeMillis();
		mLocClient.start();
		// After 30000 ms with info still null, it sets Apn.ispos to 0 and posts LOCATION_ERROR. A
		// failed callback also leaves info null, so that run reports an error a second time.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (info == null && info==null) {
					Apn.ispos = 0;
					Message msg = handler.obtainMessage();
					msg.what = LOCATION_ERROR;
					msg.sendToTarget();
				}
			}
		},30*1000);

	}
	
	/**
	 * 开始定位，并将定位城市发送给构造时传入的handler
	 */
	public void startLocationAndSendMessage() {
		// The only difference from startLocation is that isListener is set, so a successful fix
		// also sends message 1004.
		isListener = true;
		info = null;
		startTime  = System.currentTimeMillis();
		mLocClient.start();
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (info == null && info==null) {
					Apn.ispos = 0;
					Message msg = handler.obtainMessage();
					msg.what = LOCATION_ERROR;
					msg.sendToTarget();
				}
			}
		},30*1000);
	}
	public class mBDLocationListener implements BDLocationListener {
	    
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.d("deb", "recieve data");
			System.currentTimeMillis();
			UtilsVar.IS_LOCATION_GEOCODE_FAILED = false;
			// A null location or a longitude of Double.MIN_VALUE counts as a failed fix.
			if (location == null || location.getLongitude() == Double.MIN_VALUE) {
				UtilsVar.locationInfo = new LocationInfo(0d, 0d);
				UtilsVar.LOCATION_X = "0.0";
				UtilsVar.LOCATION_Y = "0.0";
				UtilsVar.LOCATION_CITY = "";
				
				// 定位失败，发送消息
				Apn.ispos=0;
				Message msg = handler.obtainMessage();
				msg.what = LOCATION_ERROR;
				msg.sendToTarget();
			}else{
				Apn.ispos=1;
				String city = location.getCity();
				String address = location.getAddrStr();
				double dLat = location.getLatitude();
				double dLon = location.getLongitude();
				Message msg= handler.obtainMessage();
				// If reverse geocoding gives no city, it uses the last saved city, or 北京 if none
				// was saved. The address becomes "lat,lon", for example "31.3,120.6", and hasCity
				// is set to false.
				if(city == null )//反地址解析失败
				{
					UtilsVar.IS_LOCATION_GEOCODE_FAILED=true;
					//如果存在上一次定位的城市则取上一次定位的城市，若不存在则取“北京”以防城市名称为空造成程序崩溃
					city = lastLocationCity.getString("lastLocateCity", "北京");
					address = dLat+","+dLon;
					hasCity = false;
				}else
				{
					lastLocationCity.edit().putString("lastLocateCity", city).commit();
					hasCity = true;
				}
				// The address text can override the city, which is then trimmed to its short form
				// below.
				if (address.contains("常熟")) {
					city = "常熟市";
				}
				if (address.contains("江阴")) {
					city = "江阴市";
				}

				// The name is cut at the first 市, so "苏州市" becomes "苏州" and "常熟市" becomes "常熟".
				int end = city.indexOf("市");
				if (end != -1) {
					city = city.substring(0, end);
				}
				// Any city that contains 海口 is reported as 海南.
				if(city.contains("海口")) {
					city = "海南";
				}
				info = new LocationInfo(dLat, dLon, city, address);
				UtilsVar.locationInfo = info;
				UtilsVar.LOCATION_X = String.valueOf(dLon) ;
				UtilsVar.LOCATION_Y = String.valueOf(dLat);
				UtilsVar.LOCATION_CITY = city;
				msg.what = LOCATION_SUCCESS;
				msg.sendToTarget();
				// Message 1004 carries the short city name as obj.
				if(isListener){
					Message mesage = mFilterHandler.obtainMessage();
					mesage.obj = city;
					mesage.what = 1004;
					mesage.sendToTarget();
				}
			}
			// The client stops after every callback, so each start call delivers at most one fix.
			mLocClient.stop();
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	public void setSolvivoLocationListener(SolvivoLocationListener listener) {
		mSolvivoLocationListener = listener;
	}
	
	public interface SolvivoLocationListener {
		/**
		 * isLocateSucc receives hasCity, which is false when the city came from the saved
		 * fallback.
		 */
		public void locationSuccess(LocationInfo info,boolean isLocateSucc);
		public void locationError();
	}

	/**
	 * Sets whether a later successful fix forwards its city to the constructor's handler.
	 */
	public void setListener(boolean b) {
		isListener = b;
	}
	public LocationInfo getInfo(){
		Log.d("deb","info");
		return info;
	}

	
}
