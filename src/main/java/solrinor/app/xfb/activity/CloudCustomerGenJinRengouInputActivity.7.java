package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.view.RemoteImageView;

public class CloudCustomerGenJinRengouInputActivity extends BaseActivity {

	private int size = 1;
	private TextView tv_commission,tv_allowance;
	private Dialog dialog;
	private Bitmap bitmap;
	public File tempFile;
	BitmapFactory.Options options = new BitmapFactory.Options();
	private Error error = null;
	private CloudGenjinInfo genjinInfo;
	private String imagePath;
	private CurrentState currentPage = CurrentState.RENGOU;
	/**
	 * Slot count per state. Each get() is unboxed to int, so currentPage and DAOFANG must have
	 * entries before any image is shown.
	 */
	private HashMap<CurrentState, Integer> pic_map = new HashMap<CurrentState, Integer>();
	private ArrayList<ImageInfo> infos;

	private String[] images;
	StringBuffer urlsBuilder = new StringBuffer();
	private MyCustomerInfo info;

	
	private void uploadImage(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 101 || requestCode == 202) {
			runOnUiThread(new Runnable() {
				private String photourl;

				public void run() {
					bitmap = null;
					// After the activity is recreated, tempFile is null, so its path is read back
					// from the shared preferences.
					if (tempFile == null) {
						photourl = new ShareUtils(mContext).getStringForShare("tempfilepath", "tempFiepath");
						tempFile = new File(photourl);
					}
					if (tempFile.length() > 0) {
						if (tempFile.length() > 1048576) {
							// One sample step per started MiB. For example, a 2.5 MiB file gives
							// size 3, which is used as inSampleSize below.
							size = (int) Math.ceil(tempFile.length() * 1f / 1048576f);
						}
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						// Each OutOfMemoryError raises the sample size by one and decodes again. A
						// successful pass clears error and resets size to 1 for the next capture.
						do {
							try {
								options.inSampleSize = size;
								AlbumAndComera.rotate90(tempFile.getAbsolutePath());
								bitmap = ImageUtils.fitSizeImg(tempFile.getAbsolutePath());
								bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
								error = null;
								size = 1;
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (OutOfMemoryError e) {
								error = e;
								size = size + 1;
							} catch (IOException e) {
								e.printStackTrace();
							}
						} while (error != null);
						// The decoded bitmap is written back over the temp file as JPEG quality
						// 80. imagePath is set only if this stream opened, so addPic/addQuePic add
						// nothing otherwise.
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
									new FileOutputStream(tempFile));
							imagePath = tempFile.getAbsolutePath();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					// 101 is a camera shot for the 认购 images, and 202 is one for the 确客单 images.
					if (requestCode == 101) {
						addPic(true);
					} else if (requestCode == 202) {
						addQuePic(true,pic_map.get(CurrentState.DAOFANG),queimaglist,imagquePicArr,imagqueDelArr);
					}
				}
			});
		} else if ((resultCode == 2 || resultCode == 11 || resultCode == 12 || resultCode == 20) && intent != null) {
			ArrayList<ImageInfo> infos2 = (ArrayList<ImageInfo>) intent.getSerializableExtra("imageinfo");
			if (infos2 != null) {
				if (requestCode == 102) {
					infos = infos2;
					addPic(false);
				} else if(requestCode == 204){
					queimaglist = infos2;
					addQuePic(false,pic_map.get(CurrentState.DAOFANG),queimaglist,imagquePicArr,imagqueDelArr);
				}
			}
		}	
	}
	
	/**
	 * The captured image always goes into queimaglist, whatever list is passed. desnum is used as
	 * both the placeholder limit and the hide limit.
	 */
	private void addQuePic(boolean isCarma,int desnum,ArrayList<ImageInfo> imgList,RemoteImageView[] imagArr, ImageView[] imagdelArr) {
		if(queimaglist == null){
			queimaglist = new ArrayList<ImageInfo>();
		}
		if(isCarma){
			if (!StringUtils.isNullOrEmpty(imagePath)) {
				ImageInfo imageInfo = new ImageInfo();
				imageInfo.imagePath = imagePath;
				imageInfo.isSelected = true;
				queimaglist.add(imageInfo);
				// Cleared so the same capture is not added twice.
				imagePath = null;
			}
		}
		showPic(imgList,imagArr,imagdelArr,desnum,desnum);
	}

	private void addPic(boolean isCarma) {
		if (infos == null) {
			infos = new ArrayList<ImageInfo>();
		}

		// 说明是拍照完成
		if(isCarma){
			if (!StringUtils.isNullOrEmpty(imagePath)) {
				ImageInfo imageInfo = new ImageInfo();
				imageInfo.imagePath = imagePath;
				imageInfo.isSelected = true;
				infos.add(imageInfo);
				// Cleared so the same capture is not added twice.
				imagePath = null;
			}
		}
		showPic(infos,imagPicArr,imagDelArr,pic_map.get(currentPage),MAX_PIC_NUM);
	}
	
	RelativeLayout.LayoutParams layoutParams;
	private RemoteImageView[] imagPicArr;
	private ImageView[] imagDelArr;
	private RemoteImageView[] imagquePicArr;
	private ImageView[] imagqueDelArr;
	private ArrayList<ImageInfo> queimaglist;
	private  int MAX_PIC_NUM;
	
	/**
	 * Server images are shown read-only with delete hidden. queimaglist is emptied and not
	 * refilled, so local uploads start empty. The array must hold images.length views, plus one
	 * more when under desnum.
	 */
	private void showQuekePic(final String []images) {
		queimaglist.clear();
		int length = images.length;
		int desnum = pic_map.get(CurrentState.DAOFANG);
		for (int i = 0; i < length; i++) {
			String imageStr = images[i];
			imagquePicArr[i].setNewImage(imageStr, false);
			imagquePicArr[i].setVisibility(View.VISIBLE);
			imagqueDelArr[i].setVisibility(View.INVISIBLE);
			imagquePicArr[i].setLayoutParams(layoutParams);
			imagquePicArr[i].setClickable(false);
			imagqueDelArr[i].setClickable(false);
		}
		if (length < desnum) {
			imagquePicArr[length].setVisibility(View.GONE);
			imagqueDelArr[length].setVisibility(View.GONE);
		}		
	}
	private void showquekePic() {
		int desnum = pic_map.get(CurrentState.DAOFANG);
		int length = 0;
		if(queimaglist != null){
			length = queimaglist.size();
		}
		for (int i = 0; i < length; i++) {
			ImageInfo imageInfo = queimaglist.get(i);
			Bitmap bitmapFromSD = getBitmapFromSD(imageInfo);
			imagquePicArr[i].setVisibility(View.VISIBLE);
			imagqueDelArr[i].setVisibility(View.VISIBLE);
			imagquePicArr[i].setImageBitmap(bitmapFromSD);
			imagquePicArr[i].setLayoutParams(layoutParams);
			imagquePicArr[i].setClickable(true);
			imagqueDelArr[i].setClickable(true);
		}
		if (length < desnum) {
			RemoteImageView imagPic = imagquePicArr[length];
			imagPic.setImageResource(R.drawable.xfb_riv_pull_pic);
			imagPic.setVisibility(View.VISIBLE);
			imagqueDelArr[length].setVisibility(View.GONE);
			imagPic.setClickable(true);
			imagqueDelArr[length].setClickable(true);
		}
		for (int i = length+1; i < desnum; i++) {
			imagquePicArr[i].setVisibility(View.GONE);
			imagqueDelArr[i].setVisibility(View.GONE);
		}
	}
	
	private void showNetPic(String[] images,ArrayList<ImageInfo> imgList,RemoteImageView[] imagPicArr,ImageView[] imagDelArr,
			int desnum,int maxnum) {
		int length = 0;
		// A null or empty array shows only the placeholder in slot 0.
		if(images != null && images.length > 0){
			length = images.length;
		}
		imgList.clear();
		
		for (int i = 0; i < length; i++) {
			ImageInfo imageInfo = new ImageInfo();
			String imageStr = images[i];
			imageInfo.imagePath = imageStr;
			imageInfo.isNetImage = true;
			imagPicArr[i].setNewImage(imageInfo.imagePath, false);
			imagPicArr[i].setVisibility(View.VISIBLE);
			imagDelArr[i].setVisibility(View.VISIBLE);
			imagPicArr[i].setLayoutParams(layoutParams);
			imgList.add(imageInfo);
			imagPicArr[i].setClickable(false);
			imagDelArr[i].setClickable(true);
		}
		if (length < desnum) {
			RemoteImageView imagPic = imagPicArr[length];
			imagPic.setImageResource(R.drawable.xfb_riv_pull_pic);
			imagPic.setVisibility(View.VISIBLE);
			imagPic.setLayoutParams(layoutParams);
			imagDelArr[length].setVisibility(View.GONE);
			imagPic.setClickable(true);
			imagDelArr[length].setClickable(true);
		}
		for (int i = length+1; i < maxnum; i++) {
			imagPicArr[i].setVisibility(View.GONE);
			imagDelArr[i].setVisibility(View.GONE);
		}
	}


	private void showPic(final int length,String[] images) {
		infos.clear();
		int desnum = pic_map.get(currentPage);
		for (int i = 0; i < length; i++) {
			ImageInfo imageInfo = new ImageInfo();
			String imageStr = images[i];
			imageInfo.imagePath = imageStr;
			imageInfo.isNetImage = true;
			imagPicArr[i].setNewImage(imageInfo.imagePath, false);
			imagPicArr[i].setVisibility(View.VISIBLE);
			imagDelArr[i].setVisibility(View.VISIBLE);
			imagPicArr[i].setLayoutParams(layoutParams);
			infos.add(imageInfo);
			imagPicArr[i].setClickable(false);
			imagDelArr[i].setClickable(true);
		}
		if (length < desnum) {
			RemoteImageView imagPic = imagPicArr[length];
			imagPic.setImageResource(R.drawable.xfb_riv_pull_pic);
			imagPic.setVisibility(View.VISIBLE);
			imagDelArr[length].setVisibility(View.GONE);
			imagPic.setClickable(true);
			imagDelArr[length].setClickable(true);
		}
		for (int i = length+1; i < MAX_PIC_NUM; i++) {
			imagPicArr[i].setVisibility(View.GONE);
			imagDelArr[i].setVisibility(View.GONE);
		}
	
	}
	

	/**
	 * Slots 0..length-1 show images with delete enabled. Slot length becomes the "add" placeholder
	 * while under desnum, and later slots up to maxnum are hidden. The arrays must hold at least
	 * desnum and maxnum views.
	 */
	private void showPic(ArrayList<ImageInfo> imgList,RemoteImageView[] imagPicArr,ImageView[] imagDelArr,
			int desnum,int maxnum) {
		int length = imgList.size();
		for (int i = 0; i < length; i++) {
			ImageInfo imageInfo = imgList.get(i);
			if(imageInfo.isNetImage){
				imagPicArr[i].setNewImage(imageInfo.imagePath, false);
			}else{
				Bitmap bitmapFromSD = getBitmapFromSD(imageInfo);
				imagPicArr[i].setImageBitmap(bitmapFromSD);
			}
			imagPicArr[i].setVisibility(View.VISIBLE);
			imagDelArr[i].setVisibility(View.VISIBLE);
			imagPicArr[i].setLayoutParams(layoutParams);
			imagPicArr[i].setClickable(false);
			imagDelArr[i].setClickable(true);
		}
		if (length < desnum) {
			RemoteImageView imagPic = imagPicArr[length];
			imagPic.setImageResource(R.drawable.xfb_riv_pull_pic);
			imagPic.setVisibility(View.VISIBLE);
			imagDelArr[length].setVisibility(View.GONE);
			imagPic.setClickable(true);
			imagDelArr[length].setClickable(true);
		}
		for (int i = length + 1; i < maxnum; i++) {
			imagPicArr[i].setVisibility(View.GONE);
			imagDelArr[i].setVisibility(View.GONE);
		}
	}


	private Bitmap getBitmapFromSD(ImageInfo image) {
		Bitmap bitmap = null;
		if(image != null){
			String thumbnailPath = image.thumbnailPath;
			String bigimagePath = image.imagePath;
			String finalPath = null;
			boolean isThumbnail = false;
			// The thumbnail is preferred. If it fails to decode, the full image is downsampled
			// instead. With neither path set, null is returned.
			if (!StringUtils.isNullOrEmpty(thumbnailPath)) {
				isThumbnail = true;
				finalPath = thumbnailPath;
			} else if (!StringUtils.isNullOrEmpty(bigimagePath)) {
				isThumbnail = false;
				finalPath = bigimagePath;
			} else {
				return null;
			}
			if (StringUtils.isNullOrEmpty(finalPath)) {
				bitmap = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.xfb_chat_not_load_or_upload));
			} else {
				try {
					if (isThumbnail) {
						bitmap = BitmapFactory.decodeFile(thumbnailPath);
						if (bitmap == null) {
							bitmap = revitionImageSize(bigimagePath); 
						}
					} else {
						bitmap = revitionImageSize(bigimagePath); 
					}
				} catch (Exception e) {
				}
			}
		}else{
			bitmap = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.xfb_chat_not_load_or_upload));
		}
		return bitmap;
	}


	public Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the bounds. The stream is consumed by it, so it is reopened
		// before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		while (true) {
			// Find the smallest shift that brings both sides to 256 px or less. For example,
			// 1000x600 gives i = 2 (250x150), so inSampleSize is 4.
			if ((options.outWidth >> i <= 256) && (options.outHeight >> i <= 256)) {
				break;
			}
			i++;
		}
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		return bitmap;
	}
	

	private ArrayList<String> createImage(StringBuffer urlsBuilder,ArrayList<ImageInfo> imageList) {
		ArrayList<String> imagarr = new ArrayList<String>();
		for (ImageInfo im : imageList) {
			if (!im.imagePath.startsWith("http://")) {
				imagarr.add(im.imagePath);
			}
		}
		if(imagarr.size() == 0){
			urlsBuilder.delete(0,urlsBuilder.toString().length());
			int size = imageList.size();
			for (int i = 0; i < size; i++) {
				ImageInfo imageInfo = imageList.get(i);
				String imgUrl = imageInfo.imagePath;
				if(i == size-1){
					urlsBuilder.append(imgUrl);
				}else{
					urlsBuilder.append(imgUrl+"|");
				}
			}
		}
		return imagarr;
	}
	private AlertDialog.Builder alertDialog;
	
	private void showRengogDialog() {
		if(alertDialog == null || !alertDialog.create().isShowing()){
			// The builder and its listener are created once and reused on later calls.
			if(alertDialog == null){
				alertDialog = new AlertDialog.Builder(this);
				alertDialog.setCancelable(false);
				alertDialog.setItems(R.array.gengou_choice,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								// 保存草稿
								case 0:
									if(isValid()){
										ArrayList<String> imagaArr = createImage(urlsBuilder,infos);
										isUploadPic(true,imagaArr);
									}
									break;
								// 提交审核
								case 1:
									// Submitting needs at least one 认购 image and at least one 确客单
									// image, from the server array or the local list.
									if(isValid()){
										if(infos == null || infos.size() == 0){
											toast("上传认购协议后才可提交审核，请保存草稿");
										} else if((images == null || images.length == 0) && (queimaglist == null || queimaglist.size() == 0)){
											toast("至少上传一张确客单图片才可提交审核");
										} else {
											ArrayList<String> imagaArr1 = createImage(urlsBuilder,infos);
											isUploadPic(false,imagaArr1);
										}
									}
									break;

								default:
									break;
								}
								dialog.dismiss();
							}
						});
			}
			alertDialog.show();
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	if(requestCode == 106 && resultCode == 106){
    		if (intent != null) {
				Bundle extras = intent.getExtras();
				// An empty value shows "0.00" with no unit; otherwise "元" is appended.
				String data = StringUtils.isNullOrEmpty(extras.getString("data")) ? "0.00" : extras.getString("data") + "元";
				String flag = extras.getString("flag");
				String sel_huxing = extras.getString("sel_huxing");
				if ("1".equals(flag)) {
					String str_com = tv_commission.getText().toString();
					genjinInfo.com_huxing = sel_huxing;
					// The allowance is cleared only when the commission text actually changes.
					if (!data.equals(str_com)) {
						tv_commission.setText(data);
						tv_allowance.setText("");
					}
				} else if ("2".equals(flag)) {
					genjinInfo.butie_huxing = sel_huxing;
					tv_allowance.setText(data);
				}
			}
    	}else{
    		uploadImage(requestCode, resultCode, intent);
    	}
    }
    
	private void louOther(CloudGenjinInfo info, String str) {
		// Expects "key:value|key:value". Every entry needs a colon, or value[1] is out of range.
		// Unknown keys are ignored.
		String []arr = str.split("\\|");
		for (int i = 0, length = arr.length; i < length; i++) {
			String s = arr[i];
			String []value = s.split("\\:");
			if("lounum".equals(value[0])){
				info.islounum = value[1];
			}
			if("fangnum".equals(value[0])){
				info.isfangnum = value[1];
			}
			if("louceng".equals(value[0])){
				info.islouceng = value[1];
			}
			if("danyuan".equals(value[0])){
				info.isdanyuan = value[1];
			}
		}
	}

	enum CurrentState{

		/**
		 * QIANYUE and CHENGJIAO share tag "5", so a lookup by tag cannot tell them apart. NOT has
		 * neither tag nor label.
		 */
		NOT(null, null), CHANGGUI("0", "常规跟进"), DAOFANG("2", "到访"), RENGOU("4", "认购"), 
		TUIRENGOU("8", "退认购"),QIANYUE("5", "签约"), CHENGJIAO("5", "成交");
		
		private String tag;
		private String statutStr;
		
		CurrentState(String tag,String statutStr){
			this.tag = tag;
			this.statutStr = statutStr;
		}

		public String getTag() {
			return tag;
		}

		public String getStatutStr() {
			return statutStr;
		}
		
	}

}
