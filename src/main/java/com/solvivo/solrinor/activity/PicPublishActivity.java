/*
 * Lets the user assemble a set of photos in a grid of eight image slots, fill in a title,
 * description, picture type, optional room counts and areas, and a project, then publish them to
 * the server. onCreate reads the launch extras, binds the views, and initDatas picks edit mode (no
 * image path and no image list) or add mode, filling the grid through setImage. The camera, the
 * album picker and the picture browser return through onActivityResult, which updates infos and
 * runs initDatas again. Publishing goes through upload(), which copies the form into picList and
 * starts UploadTask, PublishPicTask or both. Both tasks build their request from the shared fields
 * flag, isMore and projectInfo, and end by setting a result and finishing.
 */
package com.solvivo.solrinor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solrinor.app.xfb.entity.ImageInfo;
import com.solvivo.app.entity.ImageUploadInfo;
import solrinor.app.xfb.entity.PicList;
import solrinor.app.xfb.entity.ProjectInfo;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.SolvivoConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import solrinor.app.xfb.activity.AblumsListActivity;
import solrinor.app.xfb.activity.NewPicBrowseActivity;

public class PicPublishActivity extends BaseActivity {
	Button btn_publish;
	UploadTask uploadTask;
	PicList picList;
	/**
	 * Created only in initDatas when the user has more than one project; the project dialog
	 * overwrites its code and name, and the tasks send its newcode_ when isMore is true.
	 */
	ProjectInfo projectInfo = null; 
	ImageView iv_temp, iv_proj;
	TextView tv_proj_type;
	EditText et_name, et_describe, et_room, et_hall, et_toilet, et_kitchen,
			et_inner_area, et_build_area;
	RelativeLayout rl_select, rl_select_proj;
	LinearLayout ll_top,ll_room;
	String picTypeName;
	TextView tv_pic_type;
	ImageView iv_pic2, iv_pic3, iv_pic4, iv_pic5, iv_pic6, iv_pic7, iv_pic8;
	/**
	 * Default picture-type labels; onCreate replaces them with SolvivoConstants.picTypeName when
	 * configured types exist, so that flag indexes this array and SolvivoConstants.picType at the
	 * same position.
	 */
	String[] items = { "户型图", "交通图", "外景图", "实景图", "效果图", "样板间", "规划图",
			"周边配套图", "其它" };
	/**
	 * True only when the user has more than one project; it enables the project picker and makes
	 * the tasks send projectInfo.newcode_ instead of the bound project code.
	 */
	boolean isMore = false;
	/**
	 * Holds the string indices "0".."n-1" of the slots that currently show an image; setImage
	 * rebuilds it, and a slot click browses when its index is present and opens the add dialog
	 * otherwise.
	 */
	private ArrayList<String> picPositionList = new ArrayList<String>();
	private DisplayMetrics metrics;
	float density = 1;
	/**
	 * Decode options shared by the camera-result path; inSampleSize is set from size on every
	 * attempt.
	 */
	BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Index of the chosen picture type in items; showType recomputes it from the label text and
	 * the type dialog updates it on selection.
	 */
	int flag;
	/**
	 * Camera output file created in choosePicDialog; when it is null on return (for example after
	 * the activity was recreated), the path is read back from ShareUtils.
	 */
	public File tempFile;
	/**
	 * Path of a single new photo; a non-empty value puts initDatas in add mode and selects the
	 * add-mode analytics events.
	 */
	String imagePath;
	Bitmap bitmap;
	/**
	 * Last OutOfMemoryError from the camera decode loop; null means the last attempt decoded.
	 */
	private Error error = null;
	/**
	 * Sample size for decoding a camera photo; starts at 1, rises with file size or after an
	 * out-of-memory error, and goes back to 1 after a successful decode.
	 */
	private int size = 1;
	/**
	 * Image count as of the last initDatas, passed to the album picker.
	 */
	private int picNum = 0;
	/**
	 * Slot index last clicked (0 to 7), sent to the browser as the start position.
	 */
	private int ivPosition = 1;
	private ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();
	/**
	 * Never reassigned in this class, so the browser always receives 0 as "from".
	 */
	private int from = 0;
	/**
	 * Maps a file path to a soft reference of its decoded thumbnail, so the garbage collector may
	 * reclaim the bitmap under memory pressure.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Set when imagePath holds a photo that still has to be appended to infos; initDatas clears it
	 * after one append so later rebuilds do not add the same photo again.
	 */
	private boolean isaddCamera = false;
    /**
     * From the "edit" extra; when true, upload() also runs PublishPicTask and allows publishing
     * with no images.
     */
    private boolean isEdit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.pic_publish, LAYOUT_TYPE_HEADER);
		// Resize the layout when the keyboard opens, but keep the keyboard hidden when the screen
		// is entered.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imagePath = getIntent().getStringExtra("imagePath");
		// A photo path handed in by the caller must be appended to infos on the first initDatas
		// call.
		if (!StringUtils.isNullOrEmpty(imagePath)) {
			isaddCamera = true;
		}
		infos = (ArrayList<ImageInfo>) (getIntent()
				.getSerializableExtra("imageinfo"));
		picTypeName = getIntent().getStringExtra("title");
		picList = (PicList) getIntent().getSerializableExtra("PicList");
		isEdit = getIntent().getBooleanExtra("edit", false);
		UtilsLog.e("edit", isEdit + "");
		// Views must be bound first, because initDatas and initPicData write to them straight
		// away.
		initViews();
		initDatas();
		initPicData();
		rl_select_proj.setOnClickListener(clickListener);
		rl_select.setOnClickListener(clickListener);
		btn_publish.setOnClickListener(clickListener);
		// The room field takes only the digits 1 to 9; the other count fields also accept 0.
		et_room.setKeyListener(numberKeyListener_1);
		et_hall.setKeyListener(numberKeyListener);
		et_toilet.setKeyListener(numberKeyListener);
		et_kitchen.setKeyListener(numberKeyListener);
		iv_temp.setOnClickListener(clickListener);
		iv_pic2.setOnClickListener(clickListener);
		iv_pic3.setOnClickListener(clickListener);
		iv_pic4.setOnClickListener(clickListener);
		iv_pic5.setOnClickListener(clickListener);
		iv_pic6.setOnClickListener(clickListener);
		iv_pic7.setOnClickListener(clickListener);
		iv_pic8.setOnClickListener(clickListener);
		// The array is sized from picType but filled from picTypeName, so both lists are expected
		// to be the same length for flag to index both of them.
		int size = SolvivoConstants.picType.size();
		if (size > 0) {
			items = new String[size];
			SolvivoConstants.picTypeName.toArray(items);
		}

		// Sets flag to the index of the label shown in tv_pic_type, or 0 when the label is empty
		// or still the placeholder.
		showType();
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	UtilsLog.e("onActivityResult", "onActivityResult");
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any result other than 0 (RESULT_CANCELED) from the camera request is treated as a photo
    	// taken.
    	if (requestCode == 101 && resultCode != 0) {
    		isaddCamera = true;
    		// onActivityResult runs on the main thread, so runOnUiThread runs this Runnable at
    		// once, and it finishes before the initDatas call below reads imagePath.
    		runOnUiThread(new Runnable() {
				private String photourl;

				@Override
				public void run() {
					bitmap = null;
					// A null tempFile means the field was lost while the camera was open; the
					// stored path rebuilds it.
					if (tempFile == null) {
		    			photourl = new  ShareUtils(mContext).getStringForShare("tempfilepath", "tempFiepath");
		    			tempFile = new File(photourl);
		    			UtilsLog.e("msg", tempFile.getAbsolutePath());
					}
					if (tempFile.length() > 0) {
		    			// Picks a sample size of one per started MiB; for example, a 2.5 MiB file
		    			// gives ceil(2.5) = 3, and a file of 1 MiB or less keeps size at its
		    			// current value.
		    			if (tempFile.length() > 1*1024*1024) {
		    				size = (int) Math.ceil((1.0f * tempFile.length())/ (1.0f * 1*1024*1024));
		    			}
		    			// RGB_565 uses two bytes per pixel, half the memory of the default
		    			// ARGB_8888 config.
		    			options.inPreferredConfig = Bitmap.Config.RGB_565;
		    			// 图片过大时按采样率解码，内存不足则加大采样率重试
		    			while (true) {
		                    try {
			    				options.inSampleSize = size;
			    				bitmap = ImageUtils.fitSizeImg(tempFile.getAbsolutePath());
								bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
								// A successful decode clears the error and resets size so that the
								// next photo starts from 1.
								error = null;
								size = 1;
							} catch (OutOfMemoryError e) {
								error = e;
								// On out of memory, the next pass decodes with one step more
								// subsampling.
								size++;
							}
		                    if (error == null) {
		                    	try {
									// Re-encodes the downsampled bitmap as JPEG at quality 80 over
									// the same file, so the smaller file is what gets uploaded;
									// imagePath then points to it for initDatas.
									bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(tempFile));
									imagePath = tempFile.getAbsolutePath();
									break;
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									break;
								} 
		    				}
		    			}
		    		}
				}
			});
			// Runs after the Runnable, so it sees the new imagePath with isaddCamera set and
			// appends the photo.
			initDatas();
		} else if (resultCode == 2) {
			// Replaces the list outright, even with null; with no imagePath this makes initDatas
			// switch to edit mode.
			infos =  (ArrayList<ImageInfo>) (data
					.getSerializableExtra("imageinfo"));
			initDatas();
		} else if (resultCode == 11) {
			// Codes 11 and 20 keep the current list when the returned extra is absent.
			if (((ArrayList<ImageInfo>) (data
					.getSerializableExtra("imageinfo"))) != null) {
				infos = ((ArrayList<ImageInfo>) (data
						.getSerializableExtra("imageinfo")));
				
			}
			initDatas();
		} else if (resultCode == 20) {
			if (((ArrayList<ImageInfo>) (data
					.getSerializableExtra("imageinfo"))) != null) {
				infos = ((ArrayList<ImageInfo>) (data
						.getSerializableExtra("imageinfo")));
				
			}
			initDatas();
		}
		
    }
	
	/**
	 * Sizes the eight slots as equal squares so four fit across the screen after 60 dp of margins;
	 * for example, 1080 px at density 3 gives (1080 - 180) / 4 = 225 px per side.
	 */
	private void initPicData() {
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		int hw = (int) ((metrics.widthPixels - 60 * density) / 4);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(hw, hw);
		iv_temp.setLayoutParams(layoutParams);
		iv_pic2.setLayoutParams(layoutParams);
		iv_pic3.setLayoutParams(layoutParams);
		iv_pic4.setLayoutParams(layoutParams);
		iv_pic5.setLayoutParams(layoutParams);
		iv_pic6.setLayoutParams(layoutParams);
		iv_pic7.setLayoutParams(layoutParams);
		iv_pic8.setLayoutParams(layoutParams);
	}

	/**
	 * Edit mode is used when there is neither a new photo path nor an image list: the top section
	 * is hidden, the saved title and description are prefilled, and the project row is fixed to
	 * the bound project. Otherwise add mode shows the image grid and enables project choice when
	 * more than one project exists. Both modes then show and prefill the room fields for
	 * floor-plan types.
	 */
	private void initDatas() {
		if (StringUtils.isNullOrEmpty(imagePath) && infos == null) {
			setTitle("返回", "编辑", "发布");
			ll_top.setVisibility(View.GONE);
			// picList comes from the launch extras and may be absent.
			if (picList != null) {
				setValue(et_name, picList.title);
				setValue(et_describe, picList.picdescribe);
			}
			Analytics.showPageView("新房帮app-2.6.1-编辑图片页");
			iv_proj.setVisibility(View.GONE);
			rl_select_proj.setClickable(false);
			tv_proj_type.setText(mApp.getUserInfo().bindprojname);
			isMore = false;
		} else{
			setTitle("返回", "随手拍", "发布");
			// The new photo is marked selected and added only once, guarded by isaddCamera.
			if (!StringUtils.isNullOrEmpty(imagePath)) {
				if (infos == null) {
					infos = new ArrayList<ImageInfo>();
				}
				ImageInfo info = new ImageInfo();
				info.imagePath = imagePath;
				info.isSelected = true;
				// initDatas runs after every activity result, so without this flag the same
				// imagePath would be appended each time.
				if (isaddCamera) {
					infos.add(info);
				}
				isaddCamera = false;
				
			}
			// picNum is taken after the append so the album picker receives the current count.
			picNum = infos.size();
			UtilsLog.e("picnum=======>", picNum + "");
			setImage();
			if (!StringUtils.isNullOrEmpty(picTypeName)) {
				tv_pic_type.setText(picTypeName);
			}
			Analytics.showPageView("新房帮app-2.6.1-上传图片页");
			// With several projects the bound project is the default choice, and the selector
			// arrow and click are turned on.
			if (mApp.getUserInfo() != null && mApp.getUserInfo().projectInfos != null && mApp.getUserInfo().projectInfos.size() > 1) {
				projectInfo = new ProjectInfo();
				projectInfo.newcode_ = mApp.getUserInfo().bindnewcode;
				projectInfo.projname_ = mApp.getUserInfo().bindprojname;
				tv_proj_type.setText(mApp.getUserInfo().bindprojname);
				isMore = true;
				iv_proj.setVisibility(View.VISIBLE);
				rl_select_proj.setClickable(true);
			} else {
				iv_proj.setVisibility(View.GONE);
				rl_select_proj.setClickable(false);
				tv_proj_type.setText(mApp.getUserInfo().bindprojname);
				isMore = false;
			}
		
		}
		// Floor-plan types expose the room section; setValue leaves zero values empty so the
		// fields show their hints.
		if (!StringUtils.isNullOrEmpty(picTypeName) && picTypeName.contains("户型图")) {
			ll_room.setVisibility(View.VISIBLE);
			if (picList != null) {
				setValue(et_room, picList.room);
				setValue(et_hall, picList.hall);
				setValue(et_toilet, picList.toilet);
				setValue(et_kitchen, picList.kitchen);
				setValue(et_inner_area, picList.livingarea);
				setValue(et_build_area, picList.buildingarea);
			}
		}
	}
	/**
	 * Resets every slot to the add icon, fixes visibility for the count, then puts each image's
	 * bitmap into its slot in list order. For example, with 3 images slots 0 to 3 are visible,
	 * slots 0 to 2 show pictures, slot 3 keeps the add icon, and picPositionList becomes "0", "1",
	 * "2".
	 */
	private void setImage(){
		picPositionList.clear();
		int picnumber = infos.size();
		setImageViews(picnumber);
		iv_temp.setImageResource(R.drawable.iv_addpicture);
		iv_pic2.setImageResource(R.drawable.iv_addpicture);
		iv_pic3.setImageResource(R.drawable.iv_addpicture);
		iv_pic4.setImageResource(R.drawable.iv_addpicture);
		iv_pic5.setImageResource(R.drawable.iv_addpicture);
		iv_pic6.setImageResource(R.drawable.iv_addpicture);
		iv_pic7.setImageResource(R.drawable.iv_addpicture);
		iv_pic8.setImageResource(R.drawable.iv_addpicture);
		for (int i = 0; i < picnumber; i++) {
				Bitmap bitmap = getBitmapFromSD(infos.get(i));
				picPositionList.add(i+"");
				if (i == 0) {
					iv_temp.setImageBitmap(bitmap);
				} else if (i == 1) {
					iv_pic2.setImageBitmap(bitmap);
				} else if (i == 2) {
					iv_pic3.setImageBitmap(bitmap);
				} else if (i == 3) {
					iv_pic4.setImageBitmap(bitmap);
				} else if (i == 4) {
					iv_pic5.setImageBitmap(bitmap);
				} else if (i == 5) {
					iv_pic6.setImageBitmap(bitmap);
				} else if (i == 6) {
					iv_pic7.setImageBitmap(bitmap);
				} else if (i == 7) {
					iv_pic8.setImageBitmap(bitmap);
				}
			
		}
	}
	/**
	 * Uses the thumbnail file when there is one and falls back to a downsampled decode of the
	 * source when the thumbnail decodes to null. It returns null when both paths are empty and a
	 * placeholder bitmap when the info itself is null. Any exception while decoding is swallowed
	 * and leaves the result as it was.
	 */
	private Bitmap getBitmapFromSD(ImageInfo image) {
		Bitmap thumb = null;
		if (image != null) {
			String thumbPath = image.thumbnailPath;
			String sourcePath = image.imagePath;

			boolean isThumbPath = false;
			String path = "";
			if (!StringUtils.isNullOrEmpty(thumbPath)) {
				isThumbPath = true;
				path = thumbPath;
			} else if (!StringUtils.isNullOrEmpty(sourcePath)) {
				isThumbPath = false;
				path = sourcePath;
			} else {// 缩略图和原图都找不到路径
				return null;
			}

			if (StringUtils.isNullOrEmpty(path))
				thumb = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.chat_not_load_or_upload));
			else {
				try {
					if (isThumbPath) {
						thumb = BitmapFactory.decodeFile(thumbPath);
						if (thumb == null) {
							thumb = revitionImageSize(sourcePath);
						}
					} else {
						thumb = revitionImageSize(sourcePath);
					}
				} catch (Exception e) {
				}
				// Caches under whichever path was chosen; put skips null bitmaps.
				put(path, thumb);
			}
		} else {
			thumb = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.chat_not_load_or_upload));
		}
		return thumb;
	}
	/**
	 * Only entries with a non-empty path and a non-null bitmap are stored; a repeated path
	 * replaces the earlier entry.
	 */
	public void put(String path, Bitmap bitmap) {
		if (!StringUtils.isNullOrEmpty(path) && bitmap != null) {
			imageCache.put(path, new SoftReference<Bitmap>(bitmap));
		}
	}
	/**
	 * The first pass reads only the bounds. The loop finds the smallest shift i for which both
	 * sides shifted right by i are at most 256, and the second pass decodes with inSampleSize 2^i.
	 * Example: 4000x3000 needs i = 4 (250x187), so the sample size is 16. The file is opened again
	 * because the first stream was consumed and closed.
	 */
	public Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		Bitmap bitmap = null;
		while (true) {
			if ((options.outWidth >> i <= 256)
					&& (options.outHeight >> i <= 256)) {
				break;
			}
			i++;
		}
		BufferedInputStream decodeIn = new BufferedInputStream(
				new FileInputStream(new File(path)));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeStream(decodeIn, null, options);
		return bitmap;
	}

	/**
	 * Shows picnumber + 1 slots, capped at eight, so the first empty slot acts as the add button;
	 * counts of 7 and 8 both show all eight. Values outside 0 to 8 leave visibility unchanged.
	 */
	private void setImageViews(int picnumber) {
		if (picnumber == 0) {
			iv_temp.setVisibility(View.VISIBLE);
			iv_pic2.setVisibility(View.GONE);
			iv_pic3.setVisibility(View.GONE);
			iv_pic4.setVisibility(View.GONE);
			iv_pic5.setVisibility(View.GONE);
			iv_pic6.setVisibility(View.GONE);
			iv_pic7.setVisibility(View.GONE);
			iv_pic8.setVisibility(View.GONE);
		} else if (picnumber == 1) {
			iv_temp.setVisibility(View.VISIBLE);
			iv_pic2.setVisibility(View.VISIBLE);
			iv_pic3.setVisibility(View.GONE);
			iv_pic4.setVisibility(View.GONE);
			iv_pic5.setVisibility(View.GONE);
			iv_pic6.setVisibility(View.GONE);
			iv_pic7.setVisibility(View.GONE);
			iv_pic8.setVisibility(View.GONE);
		} else if (picnumber == 2) {
			iv_temp.setVisibility(View.VISIBLE);
			iv_pic2.setVisibility(View.VISIBLE);
			iv_pic3.setVisibility(View.VISIBLE);
			iv_pic4.setVisibility(View.GONE);
			iv_pic5.setVisibility(View.GONE);
			iv_pic6.setVisibility(View.GONE);
			iv_pic7.setVisibility(View.GONE);
			iv_pic8.setVisibility(View.GONE);
		} else if (picnumber == 3) {
			iv_temp.setVisibility(View.VISIBLE);
			iv_pic2.setVisibility(View.VISIBLE);
			iv_pic3.setVisibility(View.VISIBLE);
			iv_pic4.setVisibility(View.VISIBLE);
			iv_pic5.setVisibility(View.GONE);
			iv_pic6.setVisibility(View.GONE);
			iv_pic7.setVisibility(View.GONE);
			iv_pic8.setVisibility(View.GONE);
		} else if (picnumber == 4) {
			iv_temp.setVisibility(View.VISIBLE);
			iv_pic2.setVisibility(View.VISIBLE);
			iv_pic3.setVisibility(View.VISIBLE);
			iv_pic4.setVisibility(View.VISIBLE);
			iv_pic5.setVisibility(View.VISIBLE);
			iv_pic6.setVisibility(View.GONE);
			iv_pic7.setVisibility(View.GONE);
			iv_pic8.setVisibility(View.GONE);
		} else if (picnumber == 5) {
			iv_temp.setVisibility(View.VISIBLE);
			iv_pic2.setVisibility(View.VISIBLE);
			iv_pic3.setVisibility(View.VISIBLE);
			iv_pic4.setVisibility(View.VISIBLE);
			iv_pic5.setVisibility(View.VISIBLE);
			iv_pic6.setVisibility(View.VISIBLE);
			iv_pic7.setVisibility(View.GONE);
			iv_pic8.setVisibility(View.GONE);
		} else if (picnumber == 6) {
			iv_temp.setVisibility(View.VISIBLE);
			iv_pic2.setVisibility(View.VISIBLE);
			iv_pic3.setVisibility(View.VISIBLE);
			iv_pic4.setVisibility(View.VISIBLE);
			iv_pic5.setVisibility(View.VISIBLE);
			iv_pic6.setVisibility(View.VISIBLE);
			iv_pic7.setVisibility(View.VISIBLE);
			iv_pic8.setVisibility(View.GONE);
		} else if (picnumber == 7) {
			iv_temp.setVisibility(View.VISIBLE);
			iv_pic2.setVisibility(View.VISIBLE);
			iv_pic3.setVisibility(View.VISIBLE);
			iv_pic4.setVisibility(View.VISIBLE);
			iv_pic5.setVisibility(View.VISIBLE);
			iv_pic6.setVisibility(View.VISIBLE);
			iv_pic7.setVisibility(View.VISIBLE);
			iv_pic8.setVisibility(View.VISIBLE);
		} else if (picnumber == 8) {
			iv_temp.setVisibility(View.VISIBLE);
			iv_pic2.setVisibility(View.VISIBLE);
			iv_pic3.setVisibility(View.VISIBLE);
			iv_pic4.setVisibility(View.VISIBLE);
			iv_pic5.setVisibility(View.VISIBLE);
			iv_pic6.setVisibility(View.VISIBLE);
			iv_pic7.setVisibility(View.VISIBLE);
			iv_pic8.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Leaves the field untouched for null, empty, "0" or "0.00", so the "0" defaults that
	 * getDefaultValue saves are not shown back as real values.
	 */
	private void setValue(EditText et, String value) {
		if (!StringUtils.isNullOrEmpty(value) && !"0".equals(value)
				&& !"0.00".equals(value))
			et.setText(value);
	}

	/**
	 * Opens the browser on the whole list, starting at the clicked slot; results come back under
	 * request 10.
	 */
	private void browsePic() {
		Intent intent = new Intent(mContext, NewPicBrowseActivity.class);
		intent.putExtra("imagelist", infos);
		intent.putExtra("currentPosition", ivPosition);
		intent.putExtra("from", from);
		startActivityForResult(intent, 10);
	}

	/**
	 * Option 0 creates a camera file and starts request 101; when no file can be made (storage
	 * unavailable) it shows a toast and stops. Option 1 opens the album with the current count and
	 * list under request 1.
	 */
	private void choosePicDialog() {
		Analytics.trackEvent("新房帮app-2.6.1-上传图片", "点击", "选择相册类型");
		String[] items = new String[] { "拍照", "相册" };
		new AlertDialog.Builder(mContext).setTitle("请选择")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							tempFile = AlbumAndComera.getTempPath();
							if (tempFile == null) {
								Utils.toast(mContext, "sd卡不可用");
								return;
							}
							startActivityForResult(IntentUtils.createShotIntent(tempFile), 101);
							Analytics.trackEvent("新房帮app-2.6.1-随手拍-上传图片", "点击", "拍照");						
							break;
						case 1:
							Intent intent = new Intent(PicPublishActivity.this,AblumsListActivity.class);
							intent.putExtra("picnum", picNum);
							intent.putExtra("picturelist", infos);
							intent.putExtra("isreselect", 1);
							startActivityForResult(intent, 1);
							Analytics.trackEvent("新房帮app-2.6.1-随手拍-上传图片", "点击", "手机相册");
							
							break;
						}
					}
				}).show();
	}

	/**
	 * The left header button keeps the base behaviour; the right one publishes exactly like
	 * btn_publish, with the analytics event chosen by whether a new photo path exists.
	 */
	@Override
	protected void handleHeaderEvent(int mode) {
		if (mode == HEAD_LEFT) {
			super.handleHeaderEvent(mode);
		} else if (HEAD_RIGHT == mode) {
			upload();
			if (!StringUtils.isNullOrEmpty(imagePath)) {
				Analytics.trackEvent("新房帮app-2.6.1-随手拍-上传图片", "点击", "发布");

			}else {
				Analytics.trackEvent("新房帮app-2.6.1-随手拍-编辑图片", "点击", "发布");
			}
		}
	}


	/**
	 * Slot clicks record the slot index, then browse when that slot holds an image and offer the
	 * add dialog otherwise.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_select_proj:
				// The project row responds only when more than one project exists; projectInfo is
				// non-null exactly then.
				if (isMore) {
					String[] arr = new String[mApp.getUserInfo().projectInfos.size()];
					for (int i = 0; i < arr.length; i++) {
						arr[i] = mApp.getUserInfo().projectInfos.get(i).projname_;
					}
					// getIndex gives -1 when the current name is not in the list, and the dialog
					// then opens with nothing checked.
					int index = getIndex(arr, projectInfo.projname_);
					showProjDialog(arr, index);
					Analytics.trackEvent("新房帮app-2.6.1-上传图片", "点击", "选择楼盘");
				}
				break;
			case R.id.rl_select:
				showDialog();
				break;
			case R.id.btn_publish:
				upload();
				if (!StringUtils.isNullOrEmpty(imagePath)) {
					Analytics.trackEvent("新房帮app-2.6.1-上传图片", "点击", "发布");

				}else {
					Analytics.trackEvent("新房帮app-2.6.1-编辑图片", "点击", "发布");
				}
				break;
			case R.id.iv_temp:
				Analytics.trackEvent("新房帮app-2.6.1-上传图片", "点击", "添加图片按钮");
				ivPosition = 0;
				if (picPositionList.contains("0")) {
					browsePic();
				} else {
					choosePicDialog();
				}
				break;
			case R.id.iv_pic2:
				ivPosition = 1;
				if (picPositionList.contains("1")) {
					browsePic();
				} else {
					choosePicDialog();
				}
				break;
			case R.id.iv_pic3:
				ivPosition = 2;
				if (picPositionList.contains("2")) {
					browsePic();
				} else {
					choosePicDialog();
				}
				break;
			case R.id.iv_pic4:
				ivPosition = 3;
				if (picPositionList.contains("3")) {
					browsePic();
				} else {
					choosePicDialog();
				}
				break;
			case R.id.iv_pic5:
				ivPosition = 4;
				if (picPositionList.contains("4")) {
					browsePic();
				} else {
					choosePicDialog();
				}
				break;
			case R.id.iv_pic6:
				ivPosition = 5;
				if (picPositionList.contains("5")) {
					browsePic();
				} else {
					choosePicDialog();
				}
				break;
			case R.id.iv_pic7:
				ivPosition = 6;
				if (picPositionList.contains("6")) {
					browsePic();
				} else {
					choosePicDialog();
				}
				break;
			case R.id.iv_pic8:
				ivPosition = 7;
				if (picPositionList.contains("7")) {
					browsePic();
				} else {
					choosePicDialog();
				}
				break;
			}
		}
	};

	/**
	 * Starts flag at 0 and moves it to the first exact match of the label in items; an empty label
	 * or one containing the placeholder keeps 0.
	 */
	private void showType() {
		flag = 0;
		String typeName = tv_pic_type.getText().toString();
		if (StringUtils.isNullOrEmpty(typeName)
				|| typeName.contains("请选择"))
			return;
		for (int i = 0; i < items.length; i++) {
			if (typeName.equals(items[i])) {
				flag = i;
				break;
			}
		}
	}

	/**
	 * Calls showType first so the dialog preselects the current type; a choice updates the label,
	 * shows the room section only for labels containing 户型图, and stores the index in flag.
	 */
	private final void showDialog() {
		showType();
		new AlertDialog.Builder(mContext).setTitle("请选择")
				.setSingleChoiceItems(items, flag,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								tv_pic_type.setText(items[which]);
								dialog.dismiss();
								if(items[which].contains("户型图")){
									ll_room.setVisibility(View.VISIBLE);
								}else {
									ll_room.setVisibility(View.GONE);
								}
								flag = which;
							}
						}).show();
	}
	
	/**
	 * Linear search that returns the first exact match, or -1 if none; s must not be null because
	 * equals is called on it.
	 */
	private int getIndex(String[] arr, String s) {
		int index = -1;
		for (int i = 0; i < arr.length; i++) {
			if (s.equals(arr[i])) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * The bounds check rejects a which outside the project list; the chosen project's code and
	 * name are copied into the existing projectInfo object.
	 */
	private final void showProjDialog(String[] arr,int index) {
		new AlertDialog.Builder(mContext).setTitle("请选择")
				.setSingleChoiceItems(arr, index,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (which > -1 && which < mApp.getUserInfo().projectInfos.size()) {
									ProjectInfo p = mApp.getUserInfo().projectInfos.get(which);
									projectInfo.newcode_ = p.newcode_;
									projectInfo.projname_ = p.projname_;
									tv_proj_type.setText(p.projname_);
								}
							}
						}).show();
	}

	/**
	 * Creates picList if the caller gave none, requires a picture type whenever the type row is on
	 * screen, and copies the trimmed title and description. Room data is copied only for
	 * floor-plan types, with blanks saved as "0". UploadTask runs when infos exists and
	 * PublishPicTask when isEdit is set; when both hold, both start.
	 */
	private void upload() {
		if (picList == null)
			picList = new PicList();
		String type = tv_pic_type.getText().toString();
		if (rl_select.isShown()
				&& StringUtils.isNullOrEmpty(type)){
			toast("请选择相册");
			return;
		}
		picList.title = et_name.getText().toString().trim();
		picList.picdescribe = et_describe.getText().toString().trim();
		// The type counts as a floor plan if either the caller's title or the selected label is
		// exactly 户型图.
		if (("户型图".equals(picTypeName) ||"户型图".equals(items[flag]))) {
			picList.room = getDefaultValue(et_room);
			picList.hall = getDefaultValue(et_hall);
			picList.toilet = getDefaultValue(et_toilet);
			picList.kitchen = getDefaultValue(et_kitchen);
			picList.livingarea = getDefaultValue(et_inner_area);
			picList.buildingarea = getDefaultValue(et_build_area);
		}
		if ((infos != null && infos.size() > 0) || isEdit) {
			if (infos != null) {
				uploadTask = new UploadTask();
				uploadTask.execute();
			}
			if (isEdit) {
				new PublishPicTask().execute();
			}
		} else {
			toast("请选择上传图片");
			return;
		}
	}

	/**
	 * Posts the form fields plus the image files, using addpic when there are file paths and
	 * editpic with the picture id otherwise. Each response string is parsed for its item elements
	 * into ImageUploadInfo records; any exception turns the whole result into null, which shows
	 * the failure toast.
	 */
	private class UploadTask extends
	AsyncTask<String, Void, ArrayList<ImageUploadInfo>> {
		private Dialog mProcessDialog;

		private boolean isCancel;

		@Override
		protected ArrayList<ImageUploadInfo> doInBackground(String... params) {
			if (isCancel)
				return null;
			// Local list that shadows the activity's infos field inside this method.
			ArrayList<ImageUploadInfo> infos = null;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("city", mApp.getUserInfo().city);
				pairs.put("agentid", mApp.getUserInfo().userid);
				if (getFiles() != null && getFiles().size() != 0) {
					pairs.put("messagename", "addpic");
				} else {
					UtilsLog.e("editpic", "editpic");
					UtilsLog.e("id===>", picList.picid);
					pairs.put("messagename", "editpic");
					pairs.put("picid", picList.picid);
				}
				pairs.put("userid", mApp.getUserInfo().userid);
				pairs.put("title", picList.title);
				pairs.put("picdescribe", picList.picdescribe);
				pairs.put("room", picList.room);
				pairs.put("hall", picList.hall);
				pairs.put("toilet", picList.toilet);
				pairs.put("kitchen", picList.kitchen);
				pairs.put("livingarea", picList.livingarea);
				pairs.put("buildingarea", picList.buildingarea);
				if (!isMore) {
					pairs.put("newcode", mApp.getUserInfo().bindnewcode);
				} else {
					pairs.put("newcode", projectInfo.newcode_);
				}
				// The request type code is taken from picType at the same index as the shown
				// label.
				pairs.put("pictype", SolvivoConstants.picType.get(flag));
				ArrayList<String> results = new ArrayList<String>();
				results = HttpApi.uploadImage(pairs, getFileInfos(), false, 800);
				infos = new ArrayList<ImageUploadInfo>();
				for (int i = 0; i < results.size(); i++) {
					infos.addAll(XmlParserManager.getBeanList(results.get(i), "item",
							ImageUploadInfo.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
				infos = null;
			}
			return infos;
		}

		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissing the progress dialog cancels the task.
			mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
			// 对话框关闭时取消上传任务
			mProcessDialog
			.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					UploadTask.this.cancel(true);

				}
			});
		}

		@Override
		protected void onPostExecute(ArrayList<ImageUploadInfo> result) {
			super.onPostExecute(result);
			mProcessDialog.dismiss();
			ArrayList<PicList> picLists = new ArrayList<PicList>();
			ArrayList<String> urls = new ArrayList<String>();
			// A cancelled task or a finishing activity skips all result handling.
			if (isCancel || isFinishing())
				return;
			if (result != null) {
				boolean isRepeat = false; 
				// One message containing 图片地址重复 marks the whole batch as repeated in the toasts
				// below.
				for (int i = 0; i < result.size(); i++) {
					UtilsLog.e("第"+i+"张", result.get(i).message + "");
					if (result.get(i).message.contains("图片地址重复")) {
						isRepeat = true;
					}
				}
				int success = 0;
				int fail = 0;
				// Only the result code "600" counts as a success; for example, codes 600, 600 and
				// 500 give success 2 and fail 1 and produce the mixed toast.
				for (ImageUploadInfo imageUploadInfo : result) {
					if (imageUploadInfo.result.equals("600")) {
						success++;
						PicList list = new PicList();
						list.url = imageUploadInfo.imgurl;
						list.title = picList.title;
						list.picdescribe = picList.picdescribe;
						picLists.add(list);
						urls.add(imageUploadInfo.imgurl);
					} else {
						fail++;
					}
				}
				if (fail == 0 && success != 0) {
					Utils.toast(mContext, "上传成功。");
				} else if (success == 0) {
					if (isRepeat) {
						Utils.toast(mContext,
								"上传图片失败," + "图片地址重复"+ "," + "请重新上传。");
					} else {
						Utils.toast(mContext,
								"上传图片失败," + "请重新上传。");
					}
				} else if (fail == 0 && success == 0) {
					Utils.toast(mContext, "网络超时。");
				} else {
					if (isRepeat) {
						Utils.toast(mContext,
								"图片地址重复, " + "您上传成功" + success + "张图片" + "，" + "上传失败" + fail + "张图片。");
					} else {
						Utils.toast(mContext,
								"您上传成功" + success + "张图片" + "，" + "上传失败" + fail
								+ "张图片。");
					}
				}
				// After any success, a caller that gave a type title gets code 8 with the new
				// PicList items and the type label; otherwise code 100 returns the type name, the
				// project name, the URL count and the first URL.
				if (success != 0) {
					if (!StringUtils.isNullOrEmpty(picTypeName)) {
						Intent intent = new Intent();
						intent.putExtra("PicList", picLists);
						intent.putExtra("title", tv_pic_type.getText());
						setResult(8, intent);
						finish();
						return;
					} else if (StringUtils.isNullOrEmpty(picTypeName)) {
						Intent intent = new Intent();
						intent.putExtra("title",
								SolvivoConstants.picTypeName.get(flag));
						intent.putExtra("name", tv_proj_type.getText() + "");
						if (urls != null) {
							intent.putExtra("count", urls.size());
							intent.putExtra("picUrl", urls.get(0));
						}
						setResult(100, intent);
						finish();
						return;
					}
				}

			} else {
				Utils.toast(mContext, "上传图片失败");
				return;
			}
		}

		/**
		 * Setting isCancel makes doInBackground and onPostExecute return early.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}
	/**
	 * Lists the image paths in infos order; it returns an empty list rather than null, so its size
	 * alone decides addpic versus editpic.
	 */
	private ArrayList<String> getFiles() {
		ArrayList<String> files = new ArrayList<String>();
		if (infos != null) {
			for (ImageInfo info : infos) {
				files.add(info.imagePath);
			}
			return files;
		}
		return files;
	}

	/**
	 * Keys each file by the info's name or by "name" plus its list index; for example, unnamed
	 * images at positions 0 and 2 get "name0" and "name2". Equal names map to one key, so the
	 * later path replaces the earlier one.
	 */
	private Map<String, String> getFileInfos() {
		Map<String, String> files = new HashMap<String, String>();
		if (infos != null) {
			int i = 0;
			for (ImageInfo info : infos) {
				if(StringUtils.isNullOrEmpty(info.name)){
					files.put("name" + i, info.imagePath);
				}else{
					files.put(info.name, info.imagePath); 
				}
				i++;
			}
			return files;
		}
		return files;
	}

	/**
	 * Sends an editpic request for an existing picture, with its id and URL plus the form fields,
	 * and parses one Result from the XML reply.
	 */
	private class PublishPicTask extends AsyncTask<String, Void, solrinor.app.xfb.entity.Result> {
		private Dialog mProcessDialog;

		private boolean isCancel;

		@Override
		protected solrinor.app.xfb.entity.Result doInBackground(String... params) {
			if (isCancel)
				return null;
			solrinor.app.xfb.entity.Result result = null;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("messagename", "editpic");
				pairs.put("picid", picList.picid);
				pairs.put("userid", mApp.getUserInfo().userid);
				pairs.put("url", picList.url);
				pairs.put("title", picList.title);
				pairs.put("picdescribe", picList.picdescribe);
				pairs.put("room", picList.room);
				pairs.put("hall", picList.hall);
				pairs.put("toilet", picList.toilet);
				pairs.put("kitchen", picList.kitchen);
				pairs.put("livingarea", picList.livingarea);
				pairs.put("buildingarea", picList.buildingarea);
				if (!isMore) {
					pairs.put("newcode", mApp.getUserInfo().bindnewcode);
				} else {
					pairs.put("newcode", projectInfo.newcode_);
				}
				pairs.put("pictype", SolvivoConstants.picType.get(flag));
				result = HttpApi.getBeanByPullXml(pairs, solrinor.app.xfb.entity.Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在发布...");
			// 对话框关闭时取消发布任务
			mProcessDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							PublishPicTask.this.cancel(true);

						}
					});
		}

		@Override
		protected void onPostExecute(solrinor.app.xfb.entity.Result result) {
			super.onPostExecute(result);
			mProcessDialog.dismiss();
			if (isCancel || isFinishing())
				return;
			if (result != null) {
				Utils.toast(mContext, result.message);
				String resultNum = result.result;
				// Success means the code's last character is '0'; for example, "100" passes and
				// "101" does not. The result Intent is then shaped by which of imagePath and
				// picTypeName are set, and is only returned through setResult, never started.
				if (!StringUtils.isNullOrEmpty(resultNum)&& "0".equals(resultNum.substring(resultNum.length() - 1))) {
					if (!StringUtils.isNullOrEmpty(imagePath) && !StringUtils.isNullOrEmpty(picTypeName)) {
						picList.picid = result.picid;
						Intent intent = new Intent(mContext,PicListActivity.class);
						intent.putExtra("PicList", picList);
						setResult(RESULT_OK, intent);
						finish();
					} else if (StringUtils.isNullOrEmpty(picTypeName)) {
						Intent intent = new Intent(mContext,PicManagerActivity.class);
						intent.putExtra("title", SolvivoConstants.picTypeName.get(flag));
						intent.putExtra("picUrl", picList.url);
						setResult(RESULT_OK, intent);
						finish();
					} else if (StringUtils.isNullOrEmpty(imagePath)) {
						Intent intent = new Intent(mContext,PicDetailsActivity.class);
						intent.putExtra("PicList", picList);
						setResult(RESULT_OK, intent);
						finish();
					}

				}
			} else {
				Utils.toast(mContext, "发布失败");
				return;
			}
		}

		/**
		 * Also dismisses the progress dialog, and sets isCancel so onPostExecute returns early.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProcessDialog.dismiss();
			cancel(true);
			isCancel = true;
		}
	}
	/**
	 * A blank field is saved as "0"; other text is returned untrimmed.
	 */
	private String getDefaultValue(EditText etText) {
		String value = etText.getText().toString();
		if (StringUtils.isNullOrEmpty(value)) {
			value = "0";
		}
		return value;
	}
	/**
	 * Binds every widget field; it must run before any method that reads those fields.
	 */
	private void initViews() {
		iv_temp = (ImageView) findViewById(R.id.iv_temp);
		rl_select = (RelativeLayout) findViewById(R.id.rl_select);
		tv_pic_type = (TextView) findViewById(R.id.tv_pic_type);
		et_name = (EditText) findViewById(R.id.et_name);
		et_describe = (EditText) findViewById(R.id.et_describe);
		et_room = (EditText) findViewById(R.id.et_room);
		et_hall = (EditText) findViewById(R.id.et_hall);
		et_toilet = (EditText) findViewById(R.id.et_toilet);
		et_kitchen = (EditText) findViewById(R.id.et_kitchen);
		et_inner_area = (EditText) findViewById(R.id.et_inner_area);
		et_build_area = (EditText) findViewById(R.id.et_build_area);

		ll_top = (LinearLayout) findViewById(R.id.ll_top);
		ll_room = (LinearLayout) findViewById(R.id.ll_room);
		btn_publish = (Button) findViewById(R.id.btn_publish);
		rl_select_proj = (RelativeLayout) findViewById(R.id.rl_select_proj);
		tv_proj_type = (TextView) findViewById(R.id.tv_proj_type);
		iv_proj = (ImageView) findViewById(R.id.iv_proj);
		iv_pic2 = (ImageView) findViewById(R.id.iv_pic2);
		iv_pic3 = (ImageView) findViewById(R.id.iv_pic3);
		iv_pic4 = (ImageView) findViewById(R.id.iv_pic4);
		iv_pic5 = (ImageView) findViewById(R.id.iv_pic5);
		iv_pic6 = (ImageView) findViewById(R.id.iv_pic6);
		iv_pic7 = (ImageView) findViewById(R.id.iv_pic7);
		iv_pic8 = (ImageView) findViewById(R.id.iv_pic8);
	}

	// 定义仅允许输入1-9数字的KeyListener
		NumberKeyListener numberKeyListener_1 = new NumberKeyListener() {
			@Override
			public int getInputType() {
				// TYPE_CLASS_PHONE brings up a numeric-style keypad, while getAcceptedChars limits
				// which characters are actually accepted.
				return InputType.TYPE_CLASS_PHONE;
			}

			@Override
			protected char[] getAcceptedChars() {
				// With no '0', a value such as 10 cannot be typed into the room field.
				char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9' };
				return numberChars;
			}
		};

		// 定义仅允许输入0-9数字的KeyListener
		NumberKeyListener numberKeyListener = new NumberKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}

			@Override
			protected char[] getAcceptedChars() {
				// The digits 0 to 9 are allowed, so hall, toilet and kitchen counts can be zero or
				// multi-digit.
				char[] numberChars = { '0', '1', '2', '3', '4', '5', '6', '7',
						'8', '9' };
				return numberChars;
			}
		};
}
