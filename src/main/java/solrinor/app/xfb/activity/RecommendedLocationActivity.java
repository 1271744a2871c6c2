/*
 * Shows a customer's live, work and visit locations on a Baidu map, and opens an address bubble
 * for one of them when its panel or marker is tapped. onCreate reads the locations from intent
 * extras and builds two parallel lists, mAddress and mLatLngList. In both, slot 0 is the live
 * place, slot 1 the work place and slots 2 and up the visits, with null for anything absent. The
 * mark methods add one marker per non-null slot to a single LocationOverlay in slot order, and
 * toListIndex reverses that order when a marker is tapped. popOverlay is created at the end of
 * onCreate and shared by panel clicks and marker taps, each of which hides the old bubble before
 * showing a new one.
 */
package solrinor.app.xfb.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;

import solrinor.app.xfb.entity.LatLng;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;

public class RecommendedLocationActivity extends BaseActivity { 
    MapView mMapView = null; 	
 	/**
	 * 地图控制器，可以设置地图的中心点、平移、缩放、动画等
	 */
	private MapController mMapController = null;
	
	/**
	 * 定位覆盖物
	 */
	private LocationOverlay mOverlay = null;
	/**
	 * 冒泡弹窗
	 */
	private PopupOverlay popOverlay = null;
	/**
	 * 当前触摸OverlayItem
	 */
	private OverlayItem mCurItem = null;
	/**
	 * Address text per slot, parallel to mLatLngList: 0 live, 1 work, 2 and up one per visit
	 * entry, with null where no text was given.
	 */
	private ArrayList<String> mAddress = null;
    
	/** 经纬度实体对象集合 **/
	private ArrayList<LatLng> mLatLngList = null;
	/** 居住位置 **/
	private RelativeLayout mLivelocationRelativeLayout = null;
	
	/** 工作位置 **/
	private RelativeLayout mWorklocationRelativeLayout = null;
	
	/** 到访位置 **/
	private RelativeLayout mVisitlocationRelativeLayout = null;
	
	/**
	 * Raw visit entries from splitting the visited_position_new extra on the bar character; each
	 * entry is read as address:longitude,latitude.
	 */
	private String[] mSplitVisitPositionNew = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // The map manager lives on the application object and is created and initialised only when
        // no earlier screen has done so, before setView inflates the layout holding the map view.
        AgentApp app = (AgentApp)this.getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new AgentApp.XFBMyGeneralListener());
		}
		
		setView(R.layout.xfb_recommended_location, 1);
		setTitle("返回", "客户定位", "");
		Analytics.showPageView("新房帮app-2.6.1-潜客推荐-客户定位");
		
		mMapView = (MapView)findViewById(R.id.bmapView);		
		//mapview 设置
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(14);
		mMapView.setBuiltInZoomControls(true);
		
	    init();
	    String visitPositionNew = null;
	    String WorknPosition = null;
	    String WorknPositionLat = null;
	    String livePositionLat = null;
	    String livePosition = null;
	    // A missing extra gives null, which the isNullOrEmpty checks below treat the same as an
	    // empty string.
	    try {
	    	visitPositionNew = this.getIntent().getStringExtra("visited_position_new");
	    	WorknPosition = this.getIntent().getStringExtra("work_position");
	    	WorknPositionLat = this.getIntent().getStringExtra("work_lng_lat");
		    livePositionLat = this.getIntent().getStringExtra("live_lng_lat");
		    livePosition = this.getIntent().getStringExtra("live_position");
	    	
		} catch (Exception e) {
			e.printStackTrace();
		}
	    // The toast appears only when visits, work coordinates and live coordinates are all
	    // absent; address-only extras do not prevent it.
	    if (StringUtils.isNullOrEmpty(visitPositionNew)&&StringUtils.isNullOrEmpty(WorknPositionLat)&&StringUtils.isNullOrEmpty(livePositionLat)) {
	    	
	    	Utils.toast(RecommendedLocationActivity.this, "暂无居住位置，工作位置，到访定位信息");
		}
	    
	    if (!StringUtils.isNullOrEmpty(visitPositionNew)) {
	    	
	    	// The bar is escaped because split takes a regular expression. Example:
	    	// "A:116.2,39.8||B:116.3,39.9" gives three entries, the middle one empty; trailing
	    	// empty entries are dropped by split.
	    	mSplitVisitPositionNew = visitPositionNew.split("\\|");
	    	
		}
	    
	    /*获取地址 */  
	    mAddress = new ArrayList<String>();
        if (!StringUtils.isNullOrEmpty(visitPositionNew)) {
        	
        	// One pass per slot, two fixed slots plus one per visit entry, so two entries give
        	// mAddress size 4. A visit address is the text before the first colon, and an entry
        	// without a colon yields the whole entry.
        	for (int i = 0; i < mSplitVisitPositionNew.length+2; i++) {
        		if (i == 0) {
        			
        			if (!StringUtils.isNullOrEmpty(livePosition)) {
            			
        				mAddress.add(livePosition);
            			
            		}else {
            			
            			mAddress.add(null);
            		}
				}else if (i==1) {
					
					if (!StringUtils.isNullOrEmpty(WorknPosition)) {
            			
        				mAddress.add(WorknPosition);
            			
            		}else {
            			
            			mAddress.add(null);
            		}
				}else {
					
					if (!StringUtils.isNullOrEmpty(mSplitVisitPositionNew[i-2].split(":")[0])) {
						
						mAddress.add(mSplitVisitPositionNew[i-2].split(":")[0]);
						 
					}else {
						
						mAddress.add(null);
					}
				}
			}
        	
		}else{
			
			// Without visits the list still gets three slots, the third null, so slot 2 can be
			// read the same way in both cases.
			for (int i = 0; i < 3; i++) {
				if (i==0) {
					
				    if (!StringUtils.isNullOrEmpty(livePosition)) {
		    			
						mAddress.add(livePosition);
		    			
		    		}else {
		    			
		    			mAddress.add(null);
		    		}
					
				}else if (i==1) {
					
				if (!StringUtils.isNullOrEmpty(WorknPosition)) {
	    			
					mAddress.add(WorknPosition);
	    			
	    		}else {
	    			
	    			mAddress.add(null);
	    		}
				}else {
					
					mAddress.add(null);
				}
			}
		}
	    mLatLngList = new ArrayList<LatLng>();
	   
	    if (!StringUtils.isNullOrEmpty(visitPositionNew)) {
	    	// Same slot layout as mAddress, so an index in one names the same place in the other.
	    	// A slot holds null when its text is absent or cannot be parsed.
	    	for (int i = 0; i < mSplitVisitPositionNew.length+2; i++) {
	    		if (i==0) {
	    			
	    			if (!StringUtils.isNullOrEmpty(livePositionLat)) {
		    			
	    				LatLng latlnglive = managePositionLat(livePositionLat);
	    				mLatLngList.add(latlnglive);
		    			
		    		}else {
		    			
		    			mLatLngList.add(null);
		    		}
					
				}else if (i==1) {
				
					if (!StringUtils.isNullOrEmpty(WorknPositionLat)) {
		    			
						LatLng latlngwork = managePositionLat(WorknPositionLat);
						mLatLngList.add(latlngwork);
		    			
		    		}else {
		    			
		    			mLatLngList.add(null);
		    		}
					
				}else {
					
					if (!StringUtils.isNullOrEmpty(mSplitVisitPositionNew[i-2])) {
						 LatLng latLngvisit = managePositionLatNew(mSplitVisitPositionNew[i-2]);
						 mLatLngList.add(latLngvisit);
					}else {
					
						mLatLngList.add(null);
					}
				}
			}
		}else {
			
			// Without visits the work branch adds a second entry, leaving exactly three slots with
			// slot 2 null; the get(2) check below relies on there being at least three slots.
			for (int i = 0; i < 2; i++) {
				if (i==0) {
					
					if (!StringUtils.isNullOrEmpty(livePositionLat)) {
		    			
						LatLng latLnglive = managePositionLat(livePositionLat);
						mLatLngList.add(latLnglive);
		    		}else {
		    			
		    			mLatLngList.add(null);
		    		}
					
				}else if (i==1) {
					
					if (!StringUtils.isNullOrEmpty(WorknPositionLat)) {
		    			
						LatLng latLngwork = managePositionLat(WorknPositionLat);
						mLatLngList.add(latLngwork);
						mLatLngList.add(null);
		    		}else {
		    			
		    			mLatLngList.add(null);
		    			mLatLngList.add(null);
		    		}
				}
			}
		}	    

	    // Markers go in live, work, visits order, which toListIndex assumes. Each mark method also
	    // recentres the map, so the last one called wins: the first visit if any, else work, else
	    // live.
	    if (mLatLngList.get(0)!=null&& mLatLngList.get(0) instanceof LatLng) {
	    	
	    	markLiveLocation();
		}
	    if (mLatLngList.get(1)!=null&& mLatLngList.get(1) instanceof LatLng) {
	    	
	    	markWorkLocation();
		}
	    if (mLatLngList.get(2)!=null&& mLatLngList.get(2) instanceof LatLng) {
		    markVisitLocation();
		}
		// The one overlay holding every marker is attached after all mark calls, so the refresh
		// draws them together.
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
		// 弹窗 
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				popOverlay.hidePop();
			}
		};
		// Created after the markers and used by every later click or tap; tapping the bubble
		// itself just closes it.
		popOverlay = new PopupOverlay(mMapView,popListener);
	    
    }   
	/**
	 * Parses one visit entry of the form address:longitude,latitude, with longitude before the
	 * comma. A missing part makes the array index throw, which is caught and returns null.
	 * Example: "Shop:116.404,39.915" gives latitude 39.915 and longitude 116.404.
	 */
	private LatLng managePositionLatNew(
			String mSplitVisitPosition) {
		
		LatLng latLng = null;
		String latitudeString = null;
		String longitudeString = null;
		Double latitudeDouble = null;
		Double longitudeDouble = null;
		
		try {
			latitudeString = mSplitVisitPosition.split(":")[1].split(",")[1];
			longitudeString = mSplitVisitPosition.split(":")[1].split(",")[0];
		} catch (Exception e) {
			e.printStackTrace();
			return latLng;
		}
		
		// Text longer than 15 characters is cut to its first 16 before parsing; for example
		// "116.40739525678912" (18 characters) becomes "116.407395256789".
		if (latitudeString.length() > 15) {
			
			latitudeString = latitudeString.substring(0, 16);
		}
		
		if (longitudeString.length()>15) {
			
			longitudeString = longitudeString.substring(0, 16);
		}
		// If either number fails to parse, its Double stays null and the method returns null
		// rather than a half-filled LatLng.
		try {
			 latitudeDouble = Double.valueOf(latitudeString);
			 longitudeDouble = Double.valueOf(longitudeString);
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		
		if (latitudeDouble != null && longitudeDouble != null) {
			
			latLng = new LatLng();
			latLng.latitude = latitudeDouble;
			latLng.longitude = longitudeDouble;
		}
		return latLng;
	} 
	
	/**
	 * Parses a live or work coordinate string of the form longitude|latitude, with the same
	 * truncation and null-on-failure rules as the visit parser; a string with no bar throws on
	 * index 1 and returns null.
	 */
	private LatLng managePositionLat(String positionLat) {
		
		LatLng latLng = null;
		String latitudeString = null;
		String longitudeString = null;
		Double latitudeDouble = null;
		Double longitudeDouble = null;
		
		try {
		    latitudeString = positionLat.split("\\|")[1];
		    longitudeString = positionLat.split("\\|")[0];
		} catch (Exception e) {
			e.printStackTrace();
			return latLng;
		}
		
		if (latitudeString.length() > 15) {
			
			latitudeString = latitudeString.substring(0, 16);
		}
		
		if (longitudeString.length()>15) {
			
			longitudeString = longitudeString.substring(0, 16);
		}
		try {
			 latitudeDouble = Double.valueOf(latitudeString);
			 longitudeDouble = Double.valueOf(longitudeString);
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		
		if (latitudeDouble != null && longitudeDouble != null) {
			
			latLng = new LatLng();
			latLng.latitude = latitudeDouble;
			latLng.longitude = longitudeDouble;
		}
		return latLng;
	}
	/**
	 * Maps an overlay item index to its slot in mLatLngList, in the order the markers were added.
	 */
	private int toListIndex(int overlayIndex) {
		if (mLatLngList == null) {
			return overlayIndex;
		}
		// Overlay item n is the n-th non-null slot, counting slots 2 and up only when slot 2 is
		// set, since visit markers are added only then. Example: slots [live, null, v1, v2] give
		// items live, v1, v2, so item 1 maps to slot 2. An index with no match is returned
		// unchanged.
		int count = -1;
		for (int i = 0; i < mLatLngList.size(); i++) {
			if (mLatLngList.get(i) != null && (i < 2 || mLatLngList.get(2) != null)) {
				count++;
				if (count == overlayIndex) {
					return i;
				}
			}
		}
		return overlayIndex;
	}
	/**
	 * 获取控件并设置监听事件
	 */
	private void init() {
		// Each panel sends its clicks to onClick below, which tells them apart by view id.
		mLivelocationRelativeLayout = (RelativeLayout)findViewById(R.id.live_location_linearLayout_id);
	    mLivelocationRelativeLayout.setOnClickListener(this);
	    
	    mWorklocationRelativeLayout = (RelativeLayout)findViewById(R.id.work_location_linearLayout_id);
	    mWorklocationRelativeLayout.setOnClickListener(this);
	    
	    mVisitlocationRelativeLayout = (RelativeLayout)findViewById(R.id.visit_location_linearLayout_id);
	    mVisitlocationRelativeLayout.setOnClickListener(this);
	}
    /** 标注工作位置*/
	private void markWorkLocation() {
		
		if (!StringUtils.isNullOrEmpty(Double.toString(mLatLngList.get(1).latitude))&&!StringUtils.isNullOrEmpty(Double.toString(mLatLngList.get(1).longitude))){		
	
		// GeoPoint takes integer microdegrees, so 39.915 becomes 39915000; the cast drops any
		// digits past the sixth decimal.
		GeoPoint workCenter = new  GeoPoint((int)(mLatLngList.get(1).latitude*1E6),(int) (mLatLngList.get(1).longitude*1E6));										
		mMapController.setCenter(workCenter);
		// The overlay is created here only if the live marker did not already create it; its
		// default drawable is replaced per item by setMarker.
		if (mOverlay == null) {
            
            mOverlay = new LocationOverlay(getResources().getDrawable(R.drawable.xfb_icon_live_map_location),mMapView);
            
        }
		GeoPoint workGeoPoint = new GeoPoint((int)(mLatLngList.get(1).latitude*1E6),
				(int)(mLatLngList.get(1).longitude*1E6));
    
		OverlayItem workOverlayItem = new OverlayItem(workGeoPoint, "", "");
		workOverlayItem.setMarker(getResources().getDrawable(R.drawable.xfb_icon_work_map_location));
		
		mOverlay.addItem(workOverlayItem); 
				
		}
	}
    /**
     * Centers the map on the first visit entry, then adds a marker for every parsed visit entry from
     * index 2 up to the end of the list.
     */
    private void markVisitLocation() {
	    
		if (!StringUtils.isNullOrEmpty(Double.toString(mLatLngList.get(2).latitude))&&!StringUtils.isNullOrEmpty(Double.toString(mLatLngList.get(2).longitude))){
   
		GeoPoint visitCenter = new  GeoPoint((int)(mLatLngList.get(2).latitude*1E6),(int) (mLatLngList.get(2).longitude*1E6));					
		mMapController.setCenter(visitCenter);
		
		}
		if (mOverlay == null) {
            
            mOverlay = new LocationOverlay(getResources().getDrawable(R.drawable.xfb_icon_live_map_location),mMapView);
            
        }
		
    	// Adds one visit marker per non-null slot from 2 upward, skipping entries that failed to
    	// parse, so there can be fewer markers than visit entries.
    	for (int i = 2; i < mLatLngList.size(); i++) {
    		 
		    if (mLatLngList.get(i) != null && !StringUtils.isNullOrEmpty(Double.toString(mLatLngList.get(i).latitude))&&!StringUtils.isNullOrEmpty(Double.toString(mLatLngList.get(i).longitude))){
				  GeoPoint visitGeoPoint = new GeoPoint((int)(mLatLngList.get(i).latitude*1E6),
					(int)(mLatLngList.get(i).longitude*1E6));
		    
			   OverlayItem visitOverlayItem = new OverlayItem(visitGeoPoint, "", "");
			   visitOverlayItem.setMarker(getResources().getDrawable(R.drawable.xfb_icon_visit_map_location));
			
			   mOverlay.addItem(visitOverlayItem);
		    }
		}
	}
    private void markLiveLocation() {
		

		if (!StringUtils.isNullOrEmpty(Double.toString(mLatLngList.get(0).latitude))&&!StringUtils.isNullOrEmpty(Double.toString(mLatLngList.get(0).longitude))){
			 
			GeoPoint liveCenter = new GeoPoint((int)(mLatLngList.get(0).latitude*1E6),(int) (mLatLngList.get(0).longitude*1E6));
			mMapController.setCenter(liveCenter);
		
	    }
	    
	    if (!StringUtils.isNullOrEmpty(Double.toString(mLatLngList.get(0).latitude))&&!StringUtils.isNullOrEmpty(Double.toString(mLatLngList.get(0).longitude))){
	    	         
		    // Runs first among the mark methods, so it starts a fresh overlay that the work and
		    // visit markers then join.
		    mOverlay = new LocationOverlay(getResources().getDrawable(R.drawable.xfb_icon_live_map_location),mMapView);
			      
		    GeoPoint liveGeoPoint = new GeoPoint((int)(mLatLngList.get(0).latitude*1E6),
					(int)(mLatLngList.get(0).longitude*1E6));
	    	
			OverlayItem liveOverlayItem = new OverlayItem(liveGeoPoint, "", "");
			liveOverlayItem.setMarker(getResources().getDrawable(R.drawable.xfb_icon_live_map_location));
			
			mOverlay.addItem(liveOverlayItem);   
	    }
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before the base class teardown; onResume and onPause below
		// likewise pass the activity lifecycle on to it.
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	 @Override  
   public void onClick(View v) {
	    
	     switch (v.getId()) {
	    	// Passes the header's left view to the base class handler with argument 0.
	    	case R.id.iv_header_left:
				handleHeaderEvent(0);
				break;
	    	case R.id.live_location_linearLayout_id:
	    	
	    		if (mLatLngList.get(0) != null ) {
					locationLink(0);
				}else {
					
					// With no location for the chosen panel, any open bubble is closed and a toast
					// is shown instead.
					popOverlay.hidePop();
	                Utils.toast(RecommendedLocationActivity.this, "暂无居住位置");
				}
				break;
				
	    	case R.id.work_location_linearLayout_id:
	    		
	    	    if (mLatLngList.get(1) != null) {
					
	    	    	locationLink(1);
				}else {
					
					popOverlay.hidePop();
	                Utils.toast(RecommendedLocationActivity.this, "暂无工作位置");
				}
				
				break;
				
	    	case R.id.visit_location_linearLayout_id:
	    		
	    	    // The visit panel opens the last slot, not slot 2: with four slots it calls
	    	    // locationLink(3). If slot 2 is set but the last slot is null, locationLink shows
	    	    // nothing and no toast appears.
	    	    int lengthList = mLatLngList.size();
	    	    
	    		if (mLatLngList.get(2) != null ) {
	    			locationLink(lengthList-1);
				}else {
					popOverlay.hidePop();
	                Utils.toast(RecommendedLocationActivity.this, "暂无到访定位");
				}
	    		break;
			 default:
				break;
		
			}
	    	
	    }
	/**
	 *  居住位置，工作位置， 到访定位 
	 */
	private void locationLink(int i) {
		
		// Only a non-null slot gets a bubble; a null slot returns silently. The slot index picks
		// the analytics label: 0 live, 1 work, 2 and up visit.
		if (mLatLngList.get(i) != null && mLatLngList.get(i) instanceof LatLng) {
			
			if (i==0) {
				Analytics.trackEvent("新房帮app-2.6.1-客户定位", "点击", "居住位置");
			}	
			if (i==1) {
				Analytics.trackEvent("新房帮app-2.6.1-客户定位", "点击", "工作位置");
			}
			if (i>=2) {
				Analytics.trackEvent("新房帮app-2.6.1-客户定位", "点击", " 到访定位");
			}
			// The old bubble is closed first so at most one is on screen.
			popOverlay.hidePop();
			LayoutInflater inflaterLocationLink = getLayoutInflater();
			final  View layoutLocationLink = inflaterLocationLink.inflate(R.layout.xfb_recommend_location_infowindow, 
					(ViewGroup) findViewById(R.id.recommend_location_infowindow_id));
			Button button = (Button)layoutLocationLink.findViewById(R.id.recommend_location_infowindow_button_id);
			
			// The catch keeps the bubble showing even if setting the address text throws.
			try {
				button.setText(mAddress.get(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			button.setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
				
					popOverlay.hidePop();
				}
			});
			GeoPoint geoPoint = new GeoPoint((int)(mLatLngList.get(i).latitude*1E6),
					(int)(mLatLngList.get(i).longitude*1E6));
			// The bubble is anchored at the slot's point; the last argument is the popup's
			// vertical offset.
			popOverlay.showPopup(layoutLocationLink , geoPoint, 32);
		}
	}
	/**
	 * 自定义覆盖物(实现ItemizedOverlay）
	 */
	public class LocationOverlay extends ItemizedOverlay{
		/**
		 * The marker passed here is only the default; each item sets its own drawable.
		 */
		public LocationOverlay(Drawable marker, MapView mapView){
			super(marker,mapView);
			
		}
		
		/**
		 * 定位冒泡
		 */
		@Override
		protected boolean onTap(int index) {
			// The tapped index counts markers, not slots, so it is converted before either list is
			// read. A null slot ends the tap, which is still reported as handled.
			int listIndex = toListIndex(index);
			if (mLatLngList == null ||
			         mLatLngList.get(listIndex)==null
				     ||StringUtils.isNullOrEmpty(Double.toString(mLatLngList.get(listIndex).latitude))||StringUtils.isNullOrEmpty(Double.toString(mLatLngList.get(listIndex).longitude))
				) {
				return true;
			}
			
			if (index==1) {
				Analytics.trackEvent("新房帮app-2.6.1-客户定位", "点击", "居住位置");
			}	
			if (index==2) {
				Analytics.trackEvent("新房帮app-2.6.1-客户定位", "点击", "工作位置");
			}
			if (index>=3) {
				Analytics.trackEvent("新房帮app-2.6.1-客户定位", "点击", " 到访定位");
			}
			OverlayItem item = getItem(index);
			mCurItem = item;
			
			popOverlay.hidePop();
			LayoutInflater inflaterLocationLink = getLayoutInflater();
			final  View layoutLocationLink = inflaterLocationLink.inflate(R.layout.xfb_recommend_location_infowindow, 
					(ViewGroup) findViewById(R.id.recommend_location_infowindow_id));
			Button button = (Button)layoutLocationLink.findViewById(R.id.recommend_location_infowindow_button_id);
			
			try {
				button.setText(mAddress.get(listIndex));
			} catch (Exception e) {}
			
			button.setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
				
					popOverlay.hidePop();
				}
			});
			// Builds the same bubble as locationLink, using the converted slot index.
			GeoPoint geoPoint = new GeoPoint((int)(mLatLngList.get(listIndex).latitude*1E6),
					(int)(mLatLngList.get(listIndex).longitude*1E6));
			popOverlay.showPopup(layoutLocationLink , geoPoint, 32);
			
			return true;
		}
		
		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			// 点击地图其他位置时关闭弹窗
			if (popOverlay != null) {
				
				popOverlay.hidePop();
			}
			// Returning false leaves a tap on empty map space unconsumed once the bubble is
			// closed.
			return false;
		}
	}
}
