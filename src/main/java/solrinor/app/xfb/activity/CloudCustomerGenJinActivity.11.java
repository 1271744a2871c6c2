package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.view.RemoteImageView;

public class CloudCustomerGenJinActivity extends BaseActivity {

	private static HashMap<CurrentState, Integer> pic_map = new HashMap<CurrentState, Integer>();
	private Bitmap bitmap;
	private Dialog dialog;
	private String imagePath;
	private MyCustomerInfo info;
	public File tempFile;
	private int size = 1;
	BitmapFactory.Options options = new BitmapFactory.Options();
	private Error error = null;
	StringBuffer urlsBuilder = new StringBuffer();

	private CurrentState currentPage = CurrentState.CHANGGUI;

	private ArrayList<ImageInfo> infos;
	private ArrayList<ImageInfo> queimaglist;
	private ArrayList<ImageInfo> tepiimaglist;

	private int MAX_PIC_NUM;
	private ImageView[] imagDelArr;
	private RemoteImageView[] imagPicArr;
	private ImageView[] imagqueDelArr;
	private RemoteImageView[] imagquePicArr;
	private ImageView[] imagtepiDelArr;
	private RemoteImageView[] imagtepiArr;
	private String[] images;
	RelativeLayout.LayoutParams layoutParams;
	private AlertDialog.Builder alertDialog;

	private void choosePicDialog(final int flag) {
		String[] items = new String[] { "拍照", "相册"};
		new AlertDialog.Builder(mContext).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Camera uses base 101 and album uses base 102. Multiplying by flag + 1 keeps the
				// three image groups apart: flag 0 gives 101/102, flag 1 gives 202/204, and flag 2
				// gives 303/306.
				int recode = 102;
				if (which == 0) {
					recode = 101;
				}

				if (flag == 1) {
					// pic_map.get returns null for a state with no entry, and unboxing null into
					// the int parameter throws.
					toPic(queimaglist, pic_map.get(CurrentState.DAOFANG), (flag + 1) * recode, which);
				} else if(flag == 2){
					toPic(tepiimaglist, imagtepiArr.length, (flag + 1) * recode, which);
				}else {
					toPic(infos, pic_map.get(currentPage), (flag + 1) * recode, which);
				}
			}
		}).show();
	}
	private void uploadImage(final int requestCode, int resultCode, Intent data) {

		// Camera results arrive as 101, 202 or 303 and album results as 102, 204 or 306, matching
		// the codes built in choosePicDialog.
		if (requestCode == 101 || requestCode == 202 || requestCode == 303) {
			runOnUiThread(new Runnable() {

				private String photourl;

				@Override
				public void run() {
					bitmap = null;
					// The camera file's path is read back from the stored share value when the
					// field is null.
					if (tempFile == null) {
						photourl = new ShareUtils(mContext).getStringForShare("tempfilepath", "tempFiepath");
						tempFile = new File(photourl);
					}
					if (tempFile.length() > 0) {
						if (tempFile.length() > 1048576) {
							// Files over 1 MiB start with a sample size of one per started MiB.
							// For example, a 2.5 MiB file gives ceil(2.5) = 3.
							size = (int) Math.ceil(1f * tempFile.length() / (1024 * 1024));
						}
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						// Each OutOfMemoryError raises the sample size by one and retries. On
						// success, size goes back to 1 so the next photo starts from full
						// resolution.
						while (true) {
							try {
								options.inSampleSize = size;
								AlbumAndComera.rotate90(tempFile.getAbsolutePath());
								bitmap = ImageUtils.fitSizeImg(tempFile.getAbsolutePath());
								bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
								error = null;
								size = 1;
								break;
							} catch (OutOfMemoryError e) {
								error = e;
								size++;
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (error == null) {
								break;
							}
						}
						try {
							// This overwrites the captured file with an 80% JPEG. imagePath is set
							// only when the stream opens, and the add methods ignore an empty
							// path.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(tempFile));
							imagePath = tempFile.getAbsolutePath();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					if (requestCode == 101) {
						addPic(true);
					} else if (requestCode == 202) {
						addQuePic(true, pic_map.get(CurrentState.DAOFANG), queimaglist, imagquePicArr, imagqueDelArr);
					} else if (requestCode == 303) {
						addQuePic(true, imagtepiArr.length, tepiimaglist,
								imagtepiArr, imagtepiDelArr);
					}
				}

			});

		} else if (resultCode == 2 // 判断拍照或选取图片界面是否调用成功
				|| resultCode == 11 || resultCode == 12
				|| resultCode == 20) {
			if (data != null && (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo") != null) {
				if (requestCode == 102) {
					infos = (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
					addPic(false);
				} else if (requestCode == 204) {
					queimaglist = (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
					addQuePic(false, pic_map.get(CurrentState.DAOFANG), queimaglist, imagquePicArr, imagqueDelArr);
				} else if (requestCode == 306) {
					tepiimaglist = (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
					addQuePic(false, imagtepiArr.length, tepiimaglist, imagtepiArr, imagtepiDelArr);
				}
			}
		}
	}
	/**
	 * Appends a newly taken photo when isCarma is set, then redraws the group with desnum slots.
	 */
	private void addQuePic(boolean isCarma, int desnum, ArrayList<ImageInfo> list, RemoteImageView[] picArr, ImageView[] delArr) {

		if (list == null) {
			list = new ArrayList<ImageInfo>();
		}
		if (isCarma && !StringUtils.isNullOrEmpty(imagePath)) {
			ImageInfo info = new ImageInfo();
			info.imagePath = imagePath;
			info.isSelected = true;
			list.add(info);
			// Clearing the path stops the same photo from being added again on a later call.
			imagePath = null;
		}
		showquekePic(desnum, list, picArr, delArr);
	}
	private void addPic(boolean isCarma) {
		if (infos == null) {
			infos = new ArrayList<ImageInfo>();
		}
		if (isCarma && !StringUtils.isNullOrEmpty(imagePath)) {
			ImageInfo info = new ImageInfo();
			info.imagePath = imagePath;
			info.isSelected = true;
			infos.add(info);
			imagePath = null;
		}
		showPic(infos, imagPicArr, imagDelArr, pic_map.get(currentPage), MAX_PIC_NUM);

	}

	/**
	 * Rebuilds list from image URLs, marking each entry as a network image. The slot at index size
	 * becomes the add button while size < desnum, and slots up to max are hidden. The arrays must
	 * have at least max elements.
	 */
	private void showNetPic(String[] images, ArrayList<ImageInfo> list, RemoteImageView[] picArr, ImageView[] delArr,
			int desnum, int max) {
		int size = 0;
		if (images != null && images.length > 0) {
			size = images.length;
		}
		list.clear();
		for (int i = 0; i < size; i++) {
			ImageInfo imageInfo = new ImageInfo();
			String imageStr = images[i];
			if (!StringUtils.isNullOrEmpty_Old(imageStr)) {
				imageInfo.imagePath = imageStr;
				imageInfo.isNetImage = true;
				picArr[i].setNewImage(imageInfo.imagePath, false);
				picArr[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
				picArr[i].setVisibility(View.VISIBLE);
				delArr[i].setVisibility(View.VISIBLE);
				picArr[i].setLayoutParams(layoutParams);
				list.add(imageInfo);
				picArr[i].setClickable(false);
				delArr[i].setClickable(true);
			}

		}
		// 上传图片按钮
		if (size < desnum) {
			picArr[size].setImageResource(R.drawable.xfb_riv_pull_pic);
			picArr[size].setLayoutParams(layoutParams);
			picArr[size].setVisibility(View.VISIBLE);
			delArr[size].setVisibility(View.GONE);
			picArr[size].setClickable(true);
			delArr[size].setClickable(true);
		}

		// 设置其他图片的视图为不可见
		for (int i = size + 1; i < max; i++) {
			picArr[i].setVisibility(View.GONE);
			delArr[i].setVisibility(View.GONE);
		}
	}

	private void showquekePic(int desnum, ArrayList<ImageInfo> list, RemoteImageView[] picArr, ImageView[] delArr) {
		int size = 0;
		if (list != null) {
			size = list.size();
		}
		for (int i = 0; i < size; i++) {
			ImageInfo imageInfo = list.get(i);
			if (imageInfo.isNetImage) {
				picArr[i].setNewImage(imageInfo.imagePath, false);
			} else {
				Bitmap bitmapFromSD = getBitmapFromSD(imageInfo);
				picArr[i].setImageBitmap(bitmapFromSD);
			}
			picArr[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			picArr[i].setVisibility(View.VISIBLE);
			delArr[i].setVisibility(View.VISIBLE);
			picArr[i].setLayoutParams(layoutParams);
			picArr[i].setClickable(false);
			delArr[i].setClickable(true);

		}
		// 上传图片按钮
		if (size < desnum) {
			picArr[size].setImageResource(R.drawable.xfb_riv_pull_pic);
			picArr[size].setVisibility(View.VISIBLE);
			delArr[size].setVisibility(View.GONE);
			picArr[size].setClickable(true);
			delArr[size].setClickable(true);
		}
		// Unlike showPic, the hidden range stops at desnum, so these arrays need only desnum
		// elements.
		for (int i = size + 1; i < desnum; i++) {
			picArr[i].setVisibility(View.GONE);
			delArr[i].setVisibility(View.GONE);
		}

	}
	private void showTepiPic() {
		int size = tepiimaglist.size();
		int desnum = imagtepiArr.length;
		for (int i = 0; i < size; i++) {
			ImageInfo imageInfo = tepiimaglist.get(i);
			if (imageInfo.isNetImage) {
				imagtepiArr[i].setNewImage(imageInfo.imagePath, false);
			} else {
				Bitmap bitmapFromSD = getBitmapFromSD(imageInfo);
				imagtepiArr[i].setImageBitmap(bitmapFromSD);
			}
			imagtepiArr[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			imagtepiArr[i].setVisibility(View.VISIBLE);
			imagtepiDelArr[i].setVisibility(View.VISIBLE);
			imagtepiArr[i].setLayoutParams(layoutParams);
			imagtepiArr[i].setClickable(false);
			imagtepiDelArr[i].setClickable(true);

		}
		// 上传图片按钮
		if (size < desnum) {
			imagtepiArr[size].setImageResource(R.drawable.xfb_riv_pull_pic);
			imagtepiArr[size].setVisibility(View.VISIBLE);
			imagtepiDelArr[size].setVisibility(View.GONE);
			imagtepiArr[size].setClickable(true);
			imagtepiDelArr[size].setClickable(true);
		}
		for (int i = size + 1; i < desnum; i++) {
			imagtepiArr[i].setVisibility(View.GONE);
			imagtepiDelArr[i].setVisibility(View.GONE);
		}
	

	}
	/**
	 * Layout rule shared by the show methods: slots 0..size-1 show images with their delete icons,
	 * slot size is the add button, and the rest are hidden.
	 */
	private void showPic(ArrayList<ImageInfo> list, RemoteImageView[] picArr, ImageView[] delArr, int desnum, int max) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ImageInfo imageInfo = list.get(i);
			if (imageInfo.isNetImage) {
				picArr[i].setNewImage(imageInfo.imagePath, false);
			} else {
				Bitmap bitmapFromSD = getBitmapFromSD(imageInfo);
				picArr[i].setImageBitmap(bitmapFromSD);
			}
			picArr[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			picArr[i].setVisibility(View.VISIBLE);
			delArr[i].setVisibility(View.VISIBLE);
			picArr[i].setLayoutParams(layoutParams);
			picArr[i].setClickable(false);
			delArr[i].setClickable(true);

		}
		// 上传图片按钮
		if (size < desnum) {
			picArr[size].setImageResource(R.drawable.xfb_riv_pull_pic);
			picArr[size].setVisibility(View.VISIBLE);
			delArr[size].setVisibility(View.GONE);
			picArr[size].setClickable(true);
			delArr[size].setClickable(true);
		}

		// 设置其他图片的视图为不可见
		for (int i = size + 1; i < max; i++) {
			picArr[i].setVisibility(View.GONE);
			delArr[i].setVisibility(View.GONE);
		}

	}
	/**
	 * Prefers the thumbnail file. If it fails to decode, the source is decoded downsampled
	 * instead. Returns null when both paths are empty or decoding throws.
	 */
	private Bitmap getBitmapFromSD(ImageInfo image) {
		Bitmap thumb = null;
		if (image != null) {
			String path;
			boolean isThumbPath;
			String thumbPath = image.thumbnailPath;
			String sourcePath = image.imagePath;
			if (!StringUtils.isNullOrEmpty(thumbPath)) {
				path = thumbPath;
				isThumbPath = true;
			} else {
				if (!StringUtils.isNullOrEmpty(sourcePath)) {
					path = sourcePath;
					isThumbPath = false;
				} else {
					return null;
				}
			}
			if (StringUtils.isNullOrEmpty(path)) {
				thumb = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.xfb_chat_not_load_or_upload));
			} else {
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
			}
		} else {
			thumb = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.xfb_chat_not_load_or_upload));
		}
		return thumb;
	}

	/**
	 * 根据给定图片的路径按2的幂采样解码，使宽高均不超过256像素
	 *
	 * @return 图片Bitmap对象
	 */
	public Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Finds the smallest power-of-two shift that brings both sides to 256 or less. For
		// example, 1000x600 needs i = 2 (250x150), so inSampleSize = 4.
		while (true) {
			if ((options.outWidth >> i <= 256) && (options.outHeight >> i <= 256)) {
				break;
			}
			i += 1;
		}
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		options.inSampleSize = (int) Math.pow(2.0, i);
		options.inJustDecodeBounds = false;
		Bitmap destBitmap = BitmapFactory.decodeStream(in, null, options);
		return destBitmap;
	}
	private void showRengogDialog() {
		// The builder is created once and reused. Because it is not cancelable, the user must pick
		// an item.
		if (alertDialog == null || !alertDialog.create().isShowing()) {
			if (alertDialog == null) {
				alertDialog = new AlertDialog.Builder(this);
				alertDialog.setCancelable(false);
				alertDialog.setItems(R.array.gengou_choice, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<String> list;
						switch (which) {
						// Item 0 uploads with the first argument true; item 1 uses false and first
						// requires the extra images checked below.
						case 0:
							if (isValid(false)) {
								list = createImage(urlsBuilder, infos);
								isUploadPic(true, list);
							}
							break;
						case 1:
							if (isValid(false)) {
								// An empty agreement list blocks submission; the message tells the
								// user to save a draft instead.
								if (infos != null && infos.size() == 0) {
									toast("上传认购协议后才可提交审核，请保存草稿");
									break;
								}
								// One confirmation image is enough, whether it comes from the
								// network array or the local list.
								if (images == null || images.length == 0) {
									if (queimaglist == null || queimaglist.size() == 0) {
										toast("至少上传一张确客单图片才可提交审核");
										break;
									}
								}
								list = createImage(urlsBuilder, infos);
								isUploadPic(false, list);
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

	/**
	 * tag is the status code and statutStr the label. QIANYUE and CHENGJIAO share tag "5", so a
	 * tag does not identify a single state. NOT carries nulls for both.
	 */
	enum CurrentState {
		NOT(null, null), CHANGGUI("0", "常规跟进"), DAOFANG("2", "到访"), RENGOU("4", "认购"), TUIRENGOU("8", "退认购"), QIANYUE("5", "签约"), CHENGJIAO(
				"5", "成交");;
		private String tag;
		private String statutStr;
		private CurrentState(String tag, String statut) {
			this.tag = tag;
			statutStr = statut;
		}

		public String getTag() {
			return tag;
		}
		public String getStatutStr() {
			return statutStr;
		}

	}

}
