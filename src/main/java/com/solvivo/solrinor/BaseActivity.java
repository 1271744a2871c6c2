/*
 * Base screen for the app's activities. setView either shows a plain layout or wraps it in a
 * BaseLayout, and that layout's header buttons and refresh button report to onClick, which turns
 * taps into handleHeaderEvent and handleOnClickProgress calls that subclasses can override. The
 * progress, empty-state and setTitle methods all work on baseLayout, so setView must first be
 * called with a type other than LAYOUT_TYPE_NORMAL. onCreate registers an exit broadcast receiver
 * that onDestroy unregisters, and onResume and onPause keep mIsFront current for the toast helpers
 * and report to MobclickAgent. Launches and finishes play slide transitions, and launches go
 * through the parent activity when there is one.
 */
package com.solvivo.solrinor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.umeng.analytics.MobclickAgent;

import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.BaseLayout;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, SolvivoConstants{
	/**
	 * Stays null for LAYOUT_TYPE_NORMAL; once it is set, findViewById searches inside it instead
	 * of the window.
	 */
	protected BaseLayout baseLayout;

    /**
     * Codes passed to handleHeaderEvent for the left, right and second right header buttons.
     */
    public final static int HEAD_LEFT = 0;
    public final static int HEAD_RIGHT = 1;
    public final static int HEAD_RIGHT2 = 2;

    /**
     * Layout types for setView; any value other than LAYOUT_TYPE_NORMAL is handed to BaseLayout
     * unchanged.
     */
    protected final static int LAYOUT_TYPE_NORMAL = 0;
    protected final static int LAYOUT_TYPE_HEADER = 1;
    protected final static int LAYOUT_TYPE_PROGRESS = 2;
    protected final static int LAYOUT_TYPE_HEADER_PROGRESS = 3;

    protected byte activityType = 1;

    /**
     * Set in onResume and cleared in onPause; every toast helper passes it to Utils.toast.
     */
    protected boolean mIsFront = false;// 是否在前台

    /**
     * Finishes this activity when the exit-app broadcast arrives; each BaseActivity whose onCreate
     * registered it closes on the same broadcast.
     */
    private BroadcastReceiver mExitAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    protected Context mContext = this;
    /**
     * Fetched once when the activity object is built; onResume and onDestroy hand this activity to
     * it.
     */
    protected AgentApp mApp = AgentApp.getSelf();

    protected void setView(int layoutId, int layoutType) {
        switch (layoutType) {
        case LAYOUT_TYPE_NORMAL:// 默认无标题栏
            setContentView(layoutId);
            break;
        default:
            baseLayout = new BaseLayout(this, layoutId, layoutType);
            setContentView(baseLayout);
            break;
        }
        // Only BaseLayout supplies header views, so a plain layout gets no header listeners; each
        // button is null-checked because a given layout type may lack it.
        if(baseLayout!=null){
        	if(baseLayout.head_right!=null){
        		baseLayout.head_right.setOnClickListener(this);
        	}
        	if(baseLayout.head_right2!=null){
        		baseLayout.head_right2.setOnClickListener(this);
        	}
        	if(baseLayout.head_left!=null){
        		baseLayout.head_left.setOnClickListener(this);
        	}
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // onDestroy uses the same mContext == this test, so the receiver is unregistered exactly
        // when it was registered here.
        if(mContext == this){
            super.onCreate(savedInstanceState);

            Utils.isNetworkAvailable(this);
            registerReceiver(mExitAppReceiver,new IntentFilter("com.solvivo.solrinor.app.intent.action.EXIT_APP"));
        }
    }

    protected void onResume() {
        super.onResume();
        mIsFront = true;
        // Runs on every resume, so mApp receives this activity each time it returns to the front;
        // onDestroy later passes it to mApp.pull.
        mApp.push(this);
        MobclickAgent.onResume(mContext);
    }

    protected void onPause() {
        super.onPause();
        mIsFront = false;
        MobclickAgent.onPause(mContext);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored, so a subclass that registers other views must handle
        // them in an override.
        switch (v.getId()) {
            case R.id.iv_header_left:
                handleHeaderEvent(HEAD_LEFT);
                break;
            case R.id.ll_header_right:
                handleHeaderEvent(HEAD_RIGHT);
                break;
            case R.id.ll_header_right2:
                handleHeaderEvent(HEAD_RIGHT2);
                break;
            case R.id.btn_refresh:
                handleOnClickProgress();
                break;
        }
    }

    /**
     * 进度条进度=0
     */
    protected void onPreExecuteProgress() {
        // Shows the background and spinner, and makes the error text and refresh button invisible
        // but keeps their space so nothing shifts; handleOnClickProgress reuses this to restart
        // loading.
        baseLayout.progressbg.setVisibility(View.VISIBLE);
        baseLayout.plv_loading.setVisibility(View.VISIBLE);
        baseLayout.tv_load_error.setVisibility(View.INVISIBLE);
        baseLayout.btn_refresh.setVisibility(View.INVISIBLE);
    }

    public void onExecuteProgressNoData() {
        // Empty state: the spinner and refresh button are removed, and the error text is reused to
        // show the no-data message.
        baseLayout.plv_loading.setVisibility(View.GONE);
        baseLayout.btn_refresh.setVisibility(View.GONE);
        baseLayout.tv_load_error.setVisibility(View.VISIBLE);
        baseLayout.tv_load_error.setText("暂无数据！");
    }

    public void onExecuteProgressNoData(String des1,String des2) {
        // Hides the error text as well and shows the caller's two strings in separate description
        // lines instead.
        baseLayout.plv_loading.setVisibility(View.GONE);
        baseLayout.btn_refresh.setVisibility(View.GONE);
        baseLayout.tv_load_error.setVisibility(View.GONE);
        baseLayout.tv_des1.setVisibility(View.VISIBLE);
        baseLayout.tv_des1.setText(des1);
        baseLayout.tv_des2.setVisibility(View.VISIBLE);
        baseLayout.tv_des2.setText(des2);

    }
    /**
     * 进度条发生错误
     */
    protected void onExecuteProgressError() {
        baseLayout.plv_loading.stopAnimation();
        // One animation object fades both the button and the error text from alpha 0 to 1 over 500
        // ms. They become visible, and the button gets this activity as its listener, only when
        // the fade ends, so a tap then reaches onClick's btn_refresh case.
        AlphaAnimation alp = new AlphaAnimation(0, 1);
        alp.setDuration(500);
        baseLayout.btn_refresh.startAnimation(alp);
        baseLayout.tv_load_error.startAnimation(alp);
        alp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                baseLayout.btn_refresh.setVisibility(View.VISIBLE);
                baseLayout.btn_refresh.setOnClickListener(BaseActivity.this);
                baseLayout.tv_load_error.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 进度条进度=100
     */
    protected void onPostExecuteProgress() {
        // Fades the background from opaque to transparent over 400 ms, then sets it GONE so it
        // stops covering the content and takes no space.
        AlphaAnimation alp = new AlphaAnimation(1, 0);
        alp.setDuration(400);
        baseLayout.progressbg.startAnimation(alp);
        alp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                baseLayout.progressbg.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 进度条重新加载处理
     */
    protected void handleOnClickProgress() {
        // The default retry only resets the views to the loading state; a subclass that reloads
        // data overrides this and starts its request here.
        onPreExecuteProgress();
    }

    /**
     * 处理顶部栏事件 0为返回
     */
    protected void handleHeaderEvent(int leftOrRight){
    	// Only the left button has a default action, closing the screen; HEAD_RIGHT and
    	// HEAD_RIGHT2 do nothing unless a subclass overrides this.
    	if(leftOrRight==HEAD_LEFT){
    		exit();
    	}
    }

    protected void setActivityType(byte _type) {
        activityType = _type;
    }


    protected boolean isCanSearch() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        UtilsLog.i("msg", "base activity key down");
        // A screen hosted inside a parent activity forwards the back key to that parent and
        // returns the parent's answer; other keys, and back on a top-level screen, get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
            return getParent().onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
    	BaseActivity.this.finish();
    }

    @Override
    public void finish() {
        // Every close plays the push_right transition, the reverse of the push_left one used when
        // launching. That includes the exit broadcast and the header back button.
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    protected void onDestroy() {
    	if(mContext == this){
            unregisterReceiver(mExitAppReceiver);
    	}
        if (mApp != null) {
            // mContext holds this activity, so the cast passes the same object that onResume gave
            // to push.
            mApp.pull((Activity) mContext);
        }
        super.onDestroy();

    }

    protected void toast(String message) {
        // Null or empty strings are dropped without a toast; the resource-id overloads have no
        // such check.
        if(!StringUtils.isNullOrEmpty(message)){
        	Utils.toast(mContext, message, mIsFront);
        }
    }

    protected void toast(int message) {
        Utils.toast(mContext, message, mIsFront);
    }

    protected void toast(String message, int duration) {
        if(!StringUtils.isNullOrEmpty(message)){
        	Utils.toast(mContext, message, mIsFront, duration);
        }
    }

    protected void toast(int message, int duration) {
        Utils.toast(mContext, message, mIsFront, duration);
    }

    protected void checkForUpDate() {
        mApp.getUpdateManager().checkForUpDate();
    }

    protected void startActivityForResultAndAnima(Intent intent,int requestCode){
    	startActivityForResultAndAnima(intent, requestCode, null);
    }

    protected void startActivityForAnima(Intent intent){
    	startActivityForAnima(intent, null);
    }

    protected void startActivityForResultAndAnima(Intent intent,int requestCode,Activity activity){
    	// A null intent does nothing. Inside a parent, the parent both starts the activity and
    	// plays the push_left transition; otherwise this activity does both.
    	if(intent!=null){
    		Activity activity_temp = getParent();
    		if(activity_temp!=null){
    	    	activity_temp.startActivityForResult(intent, requestCode);
    	    	activity_temp.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    		}else{
    	    	startActivityForResult(intent, requestCode);
    	    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    		}
    	}
    }

    protected void startActivityForAnima(Intent intent,Activity activity){
    	if(intent!=null){
    		Activity activity_temp = getParent();
    		if(activity_temp!=null){
    	    	activity_temp.startActivity(intent);
    	    	activity_temp.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    		}else{
    	    	startActivity(intent);
    	    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    		}
    	}
    }

    @Override
    public View findViewById(int id) {
        // Lookups search BaseLayout's view tree when it exists and the window otherwise.
        if (baseLayout != null) {
            return baseLayout.findViewById(id);
        } else {
            return super.findViewById(id);
        }
    }

    public void setTitle(String title){
    	// Missing slots are sent as empty strings, for example setTitle("Orders") calls
    	// setButtonTypeAndInfo("", "Orders", ""); every overload needs baseLayout from setView.
    	baseLayout.setButtonTypeAndInfo("",title,"");
    }

    public void setTitle(String title,String right){
    	baseLayout.setButtonTypeAndInfo("",title,right);
    }

    public void setTitle(String left,String title,String right){
    	baseLayout.setButtonTypeAndInfo(left,title,right);
    }

    public void setTitle(String left,String title,String right,String right2){
    	baseLayout.setButtonTypeAndInfo(left,title,right,right2);
    }
}
