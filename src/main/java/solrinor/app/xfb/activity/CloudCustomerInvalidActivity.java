/*
 * Lets the user pick one reason for marking a cloud customer invalid and then submits it. onCreate
 * reads the intent extras, binds seven option rows and their check icons, and sends every click to
 * onClick. A row click goes through chageBtnState, which stores that row's tag in currentBtn and
 * shows only that row's icon. Submit with a reason selected opens a confirm dialog, and its
 * positive button runs SetInvalidCustomerAsy against "250.aspx" with the user id, contactid and
 * currentBtn. A result code of "13900" sets result 1000 and finishes the activity; any other code
 * shows the server message.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.SolvivoDialog;

/** 
 * 类型说明: 云客户设为无效 */
public class CloudCustomerInvalidActivity extends BaseActivity
{
	/** 当前选中的无效原因 */
	private String currentBtn = "";
	
	/**
	 * Submit button; onClick refuses to submit while currentBtn is empty.
	 */
	private Button btn_invalid_submit ;

	/**
	 * Customer id from the "contactid" extra, sent as the "contactid" request parameter; it stays
	 * null when the extra is absent.
	 */
	private String contactid = null;
	
	private String qdds = null;

	/**
	 * Option rows; the tag set on each row in the layout becomes the reason value that is sent.
	 */
	private RelativeLayout rl_cloud_genjin_hangup;

	private RelativeLayout rl_cloud_genjin_market;

	private RelativeLayout rl_cloud_genjin_surround;

	private RelativeLayout rl_cloud_genjin_projname;

	private RelativeLayout rl_cloud_genjin_comein;

	private RelativeLayout rl_cloud_genjin_price;
	/** 飞渠道 */
	private RelativeLayout rl_cloud_genjin_feiqudao;
	
	private LinearLayout ll_feiqudao_line;

	private LinearLayout ll_header_right;

	/**
	 * Check icons, one per option row; after any chageBtnState call at most one of them is
	 * visible.
	 */
	private ImageView iv_cloud_genjin_hangup;

	private ImageView iv_cloud_genjin_market;

	private ImageView iv_cloud_genjin_surround;

	private ImageView iv_cloud_genjin_projname;

	private ImageView iv_cloud_genjin_comein;

	private ImageView iv_cloud_genjin_price;
	
	/** 飞渠道 */
	private ImageView iv_cloud_genjin_feiqudao;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setView( R.layout.xfb_cloud_customer_invalid, 1 );
		setTitle( "返回","设为无效","" );	
		// The order matters: initView assigns the fields that registerListener attaches listeners
		// to, so swapping the two would throw a NullPointerException.
		initData( );
		initView( );
		registerListener( );
		// 始终隐藏软键盘
		getWindow( ).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE ); 
		// -1 reaches the default branch, so every icon starts hidden and currentBtn stays empty
		// until a row is tapped.
		chageBtnState(-1);
	}
	
	/**
	 * getStringExtra returns null for a missing extra rather than throwing, so the catch only
	 * handles failures of the intent lookup itself.
	 */
	private void initData(){
		try {
			contactid = getIntent().getStringExtra("contactid");
			qdds = getIntent().getStringExtra("qdds");
		} catch (Exception e) {
			e.printStackTrace();
			toast("请求失败请重试！");
			finish();
		}
	}

	private void registerListener( )
	{
		// The header button has no case in onClick; its click is passed on through super.onClick.
		ll_header_right.setOnClickListener( this );
		rl_cloud_genjin_price.setOnClickListener( CloudCustomerInvalidActivity.this );
		rl_cloud_genjin_comein.setOnClickListener( CloudCustomerInvalidActivity.this );
		rl_cloud_genjin_projname.setOnClickListener( CloudCustomerInvalidActivity.this );
		rl_cloud_genjin_surround.setOnClickListener( CloudCustomerInvalidActivity.this );
		rl_cloud_genjin_market.setOnClickListener( CloudCustomerInvalidActivity.this );
		rl_cloud_genjin_hangup.setOnClickListener( CloudCustomerInvalidActivity.this );
		// 点击跟进方式飞渠道
		rl_cloud_genjin_feiqudao.setOnClickListener( CloudCustomerInvalidActivity.this );
		// 提交
		btn_invalid_submit.setOnClickListener(CloudCustomerInvalidActivity.this);
	}

	private void initView( )
	{
		rl_cloud_genjin_price = (RelativeLayout)findViewById( R.id.rl_cloud_genjin_price );
		rl_cloud_genjin_comein = (RelativeLayout)findViewById( R.id.rl_cloud_genjin_comein );
		rl_cloud_genjin_projname = (RelativeLayout)findViewById( R.id.rl_cloud_genjin_projname );
		rl_cloud_genjin_surround = (RelativeLayout)findViewById( R.id.rl_cloud_genjin_surround );
		rl_cloud_genjin_market = (RelativeLayout)findViewById( R.id.rl_cloud_genjin_market );
		rl_cloud_genjin_hangup = (RelativeLayout)findViewById( R.id.rl_cloud_genjin_hangup );
		rl_cloud_genjin_feiqudao = (RelativeLayout)findViewById( R.id.rl_cloud_genjin_feiqudao );

		iv_cloud_genjin_price = (ImageView)findViewById( R.id.iv_cloud_genjin_price );
		iv_cloud_genjin_comein = (ImageView)findViewById( R.id.iv_cloud_genjin_comein );
		iv_cloud_genjin_projname = (ImageView)findViewById( R.id.iv_cloud_genjin_projname );
		iv_cloud_genjin_surround = (ImageView)findViewById( R.id.iv_cloud_genjin_surround );
		iv_cloud_genjin_market = (ImageView)findViewById( R.id.iv_cloud_genjin_market );
		iv_cloud_genjin_hangup = (ImageView)findViewById( R.id.iv_cloud_genjin_hangup );
		iv_cloud_genjin_feiqudao = (ImageView)findViewById( R.id.iv_cloud_genjin_feiqudao );
		ll_feiqudao_line = (LinearLayout)findViewById(R.id.ll_feiqudao_line);
		// The feiqudao row and its divider are forced visible here, whatever their visibility in
		// the layout.
		rl_cloud_genjin_feiqudao.setVisibility(View.VISIBLE);
		ll_feiqudao_line.setVisibility(View.VISIBLE);
		btn_invalid_submit = (Button)findViewById(R.id.btn_invalid_submit);
		
		ll_header_right = (LinearLayout)findViewById( R.id.ll_header_right );
		
	}

	


	@Override
	public void onClick( View v )
	{
		// Any click on one of the seven option rows updates the selection; submit is handled by
		// the switch below, and every click still reaches super.onClick at the end.
		int id = v.getId();
		if(id == R.id.rl_cloud_genjin_hangup || id == R.id.rl_cloud_genjin_market || id == R.id.rl_cloud_genjin_surround
				|| id == R.id.rl_cloud_genjin_projname || id == R.id.rl_cloud_genjin_comein || id == R.id.rl_cloud_genjin_price
				|| id == R.id.rl_cloud_genjin_feiqudao){
			chageBtnState(id);
		}
		switch( v.getId( ) )
		{
			case R.id.btn_invalid_submit:
				// An empty currentBtn means no row has been chosen yet.
				if(StringUtils.isNullOrEmpty(currentBtn)){
					toast("请选择无效原因");
				}else{
					showMsgDialog("确认设为无效？你将失去该客户。");
				}
				break;
		}
		super.onClick( v );
	}

	/**
	 * -1 resets the selection display without touching currentBtn. For a row id, the row's tag
	 * toString() becomes the reason, so each row needs a tag in the layout. Example: tapping
	 * rl_cloud_genjin_price stores that row's tag and shows only iv_cloud_genjin_price.
	 */
	private void chageBtnState( int selectid )
	{
		if(selectid != -1){
			RelativeLayout view = (RelativeLayout)findViewById(selectid);
			currentBtn = view.getTag().toString();
		}
		
		
		// Each case shows the matching icon and sets the other six to INVISIBLE, not GONE, so the
		// rows keep their layout space.
		switch( selectid )
		{
			case R.id.rl_cloud_genjin_price:
				iv_cloud_genjin_hangup.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_market.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_surround.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_projname.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_comein.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_price.setVisibility( View.VISIBLE );
				iv_cloud_genjin_feiqudao.setVisibility( View.INVISIBLE );

				break;
			case R.id.rl_cloud_genjin_comein:
				iv_cloud_genjin_hangup.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_market.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_surround.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_projname.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_comein.setVisibility( View.VISIBLE );
				iv_cloud_genjin_price.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_feiqudao.setVisibility( View.INVISIBLE );
				break;
			case R.id.rl_cloud_genjin_surround:
			
				iv_cloud_genjin_hangup.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_market.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_surround.setVisibility( View.VISIBLE );
				iv_cloud_genjin_projname.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_comein.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_price.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_feiqudao.setVisibility( View.INVISIBLE );
				break;
				
			case R.id.rl_cloud_genjin_projname:
		
				iv_cloud_genjin_hangup.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_market.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_surround.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_projname.setVisibility( View.VISIBLE );
				iv_cloud_genjin_comein.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_price.setVisibility( View.INVISIBLE );	
				iv_cloud_genjin_feiqudao.setVisibility( View.INVISIBLE );
				break;
				
			case R.id.rl_cloud_genjin_market:
			
				iv_cloud_genjin_hangup.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_market.setVisibility( View.VISIBLE );
				iv_cloud_genjin_surround.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_projname.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_comein.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_price.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_feiqudao.setVisibility( View.INVISIBLE );
				break;

			case R.id.rl_cloud_genjin_hangup:
				iv_cloud_genjin_hangup.setVisibility( View.VISIBLE );
				iv_cloud_genjin_market.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_surround.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_projname.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_comein.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_price.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_feiqudao.setVisibility( View.INVISIBLE );
				break;
			case R.id.rl_cloud_genjin_feiqudao:// 飞渠道
		
				iv_cloud_genjin_hangup.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_market.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_surround.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_projname.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_comein.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_price.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_feiqudao.setVisibility( View.VISIBLE );
				break;
			// Reached for -1 and for any id not listed above, and hides all seven icons.
			default:
				iv_cloud_genjin_hangup.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_market.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_surround.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_projname.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_comein.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_price.setVisibility( View.INVISIBLE );
				iv_cloud_genjin_feiqudao.setVisibility( View.INVISIBLE );
				break;
		}
	}


	/**
	 * Background request that marks the customer invalid; doInBackground reads the outer contactid
	 * and currentBtn when it runs, not when the task is created.
	 */
	class SetInvalidCustomerAsy extends AsyncTask<String, Void, QueryScoreResult>
	{

		private Dialog dialog;

		private boolean isCancel;

		/**
		 * Dismissing the dialog here also fires the dismiss listener, which calls cancel(true)
		 * again; the isCancel flag is only checked at the start of doInBackground.
		 */
		@Override
		protected void onCancelled( )
		{
			super.onCancelled( );
			dialog.dismiss( );
			cancel( true );
			isCancel = true;
		}

		@Override
		protected void onPreExecute( )
		{
			super.onPreExecute( );
			// The progress dialog is shown before the background work starts, and dismissing it,
			// for example with the back key, cancels the task through the listener below.
			dialog = Utils.showProcessDialog( mContext, "数据获取中,请稍候..." );
			dialog.setOnDismissListener( new DialogInterface.OnDismissListener( ) {
				@Override
				public void onDismiss( DialogInterface dialog )
				{
					cancel( true );
				}
			} );
		}

		@Override
		protected QueryScoreResult doInBackground( String... params )
		{
			// A missing page name returns null, which onPostExecute reports as a network error.
			if( params == null || null == params[0])
			{
				return null;
			}
			if( isCancel )
			{
				return null;
			}
			QueryScoreResult result = null;
			try
			{
				HashMap<String,String> map = new HashMap<String,String>( );
				// Request fields: zygwid is the logged-in user id, and reason is the tag of the
				// selected row.
				map.put( "zygwid", mApp.getUserInfo_Xfb( ).userid );
				map.put( "contactid", contactid );
				map.put( "reason", currentBtn );

				
				// params[0] is the page name, "250.aspx" from showMsgDialog. Any exception is
				// printed and leaves result null.
				result = HttpApi.getBeanByPullXml(params[0],map,QueryScoreResult.class);
			}
			catch( Exception e )
			{
				e.printStackTrace( );
			}
			return result;
		}

		@Override
		protected void onPostExecute( QueryScoreResult result )
		{
			super.onPostExecute( result );
			if( dialog != null && dialog.isShowing( ) )
			{
				dialog.dismiss( );
			}
			if( result != null )
			{
				// Only the exact string "13900" counts as success; setResult(1000) lets the
				// calling activity react before this one finishes.
				if( "13900".equals(result.result) )
				{
					Utils.toast( mContext, "设置无效成功！", true );
					setResult( 1000 );
					finish();
				}else{
					// For any other code, the server's message is shown and the user stays on this
					// screen.
					Utils.toast(mContext, result. message, true);
				}

				
			}
			else
			{
				// A null result covers both a null page name and a request that threw an
				// exception.
				Utils.toast( mContext, "尚未连接网络，请确认网络连接!", true );
			}
		}
	}
	
	/**
	 * The dialog cannot be cancelled by touching outside it, so the user has to confirm or cancel
	 * explicitly.
	 */
	private void showMsgDialog( String msg )
	{
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder( mContext );
		builder.setMessage( msg );
		builder.setCancelable( false );
		builder.setPositiveButton( "确定", new DialogInterface.OnClickListener( ) {
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				dialog.dismiss( );
				// A fresh task is created on each confirm, because an AsyncTask instance can be
				// executed only once.
				new SetInvalidCustomerAsy().execute( "250.aspx" );
			}
		} );
		builder.setNegativeButton( "取消", new DialogInterface.OnClickListener( ) {
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				dialog.dismiss( );
			}
		} );
		builder.create( ).show( );
	}
	
	/**
	 * Returns true if str contains at least one character from the class, because find() searches
	 * anywhere in the string. Example: "a@b" gives true and "abc" gives false.
	 */
	public boolean stringFilter( String str ) {  
		String regEx = "[`@#$%^&*()+=|{}':;',\\[\\].<>/@#￥%……&*（）——+|{}【】‘；：”“’]";  
		Pattern p = Pattern.compile(regEx);  
		Matcher m = p.matcher(str);  
		return m.find();  
	} 
	/**
	 * Confirm closes both the dialog and the activity; cancel only closes the dialog.
	 */
	private void simpleDialog(String hintString) {
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(mContext);
		builder.setTitle("提示").setMessage(hintString)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
	
}
