/*
 * Shows a video thumbnail in chat rows, collection rows and a collection detail screen, and starts
 * the upload or download of the video file when needed. The chat overload resolves a local path
 * from a Chat record. For sent messages it draws the thumbnail and, the first time, marks the
 * record "100" in the database and posts the file. For received messages it draws from the stored
 * path or downloads from the message URL. The collection overloads cache each file under the URL's
 * hash name. Each path fills a duration label and, when present, a distance label from a
 * semicolon-separated videoInfo string.
 */
package solrinor.app.xfb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solvivo.fileoption.FilePostDown;
import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.solrinor.R;

import java.io.File;

import solrinor.app.xfb.activity.MyCollectionDetailActivity;
import solrinor.app.xfb.activity.MyCollectionPageActivity;
import solrinor.app.xfb.activity.chat.ChatActivity;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.chatManager.tools.ChatFileCacheManager;
import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.utils.Distance;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;

@SuppressLint("NewApi")
public class MM_VideoImageView extends ImageView {
	private final String TAGS="MM_VideoImageView";
	private Context mContext;
	/**
	 * Created on the first upload and reused afterwards, so each view opens at most one database
	 * manager.
	 */
	private ChatDbManager chatDbManager;
	/**
	 * City from the latest chat setImage call; it is sent as the third argument of the upload.
	 */
	private String Strcity="";
	
	public MM_VideoImageView(Context context) {
		super(context);
		mContext = context;
	}

	public MM_VideoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * The object must be a ChatActivity.ChatMsgViewAdapter.ViewHolder, or the cast throws
	 * ClassCastException. isComMsg true takes the local-file and upload branch; false takes the
	 * receive and download branch.
	 */
	public void setImage(Chat chat,boolean isComMsg,Object object,String city,FileBackDataI backData) {
	    Strcity=city;
		ChatActivity.ChatMsgViewAdapter.ViewHolder holder = (ChatActivity.ChatMsgViewAdapter.ViewHolder)object;
		// Progress is hidden up front; only the start of an upload shows it again.
		holder.ll_chat_video_pb.setVisibility(View.GONE);
		
		if (isComMsg) {
			holder.tv_video_desrinfo.setVisibility(View.GONE);
			String  dataPath;
			// A dataname holding a separator is used as a full path; a bare name such as "a.mp4"
			// becomes the video cache directory plus "/a.mp4".
			if (chat.dataname.contains(File.separator)) {
				dataPath=chat.dataname;
			}else {
				dataPath=ChatFileCacheManager.getInstance().getVideoPath()+File.separator+chat.dataname;
			}
			File imgFile=new File(dataPath);
			// A missing file leaves the view unchanged and starts no upload.
			if (!imgFile.exists()) {
				imgFile.delete();
			}else {
				//创建视频缩略图
				Bitmap thumbnailImg =ThumbnailUtils.createVideoThumbnail(dataPath, MediaStore.Video.Thumbnails.MINI_KIND);
				String[] tempVideoInfo = null;
				// Field 1 is the length in seconds: "x;7" gives "00:07" and "x;42" gives "00:42".
				// Integer.valueOf throws NumberFormatException if that field is not an integer.
				if (!StringUtils.isNullOrEmpty(chat.videoInfo) && chat.videoInfo.contains(";")) {
					tempVideoInfo = chat.videoInfo.split(";");
					if (tempVideoInfo.length>1) {
						int videoTime=Integer.valueOf(tempVideoInfo[1]);
						if (videoTime>=10) {
							holder.tv_video_time.setText("00:"+videoTime);
						}else {
							holder.tv_video_time.setText("00:0"+videoTime);
						}
					}
				}
					// A failed thumbnail is only logged, so the duration label may be set while no
					// image is drawn and no upload starts.
					if (thumbnailImg==null) {
						UtilsLog.e(TAGS, "视频捕获缩略图失败！");
					}else {
					    setImageBitmap(thumbnailImg);
						// Any non-empty flag skips the upload, so rebinding the row does not post
						// the file again.
						if (!StringUtils.isNullOrEmpty(chat.falg)) {
							if (!"0".equals( chat.falg) && !"100".equals( chat.falg)) {
								holder.ll_chat_video_pb.setVisibility(View.GONE);
							}
						}else {
						    holder.ll_chat_video_pb.setVisibility(View.VISIBLE);
							UtilsLog.e(TAGS, "正在通过httppost发送图片");
							// "100" is stored in memory and in the database before posting, so any
							// later bind sees a non-empty flag and takes the branch above.
							chat.falg = "100";
							if (chatDbManager==null) {
							    chatDbManager=new ChatDbManager(mContext);
							}
							chatDbManager.updateColum(chat._id, "falg", chat.falg);
			                holder.ll_chat_video_pb.setVisibility(View.VISIBLE);
			                // The task gets the callback, headers, progress view and holder, and
			                // runs with the target URL, the local path and the city.
			                new FilePostUpload(backData, Apn.getHeadsNoZip(),holder.ll_chat_video_pb,object).execute("https://upload.example/xfappjk/267.aspx",dataPath,Strcity);
						}
					}
			}
		}else {//接收数据
			// Receiving needs external storage; without it only a toast is shown.
			if (ChatActivity.hasSdcard()) {
				if (!StringUtils.isNullOrEmpty(chat.dataname)) {
					holder.ll_chat_video_pb.setVisibility(View.GONE);
					// The "fail" marker shows the placeholder image and hides the container of the
					// time label.
					if ("fail".equals(chat.dataname)) {
						this.setImageResource(R.drawable.xfb_chat_not_load_or_upload);
						((View)holder.tv_video_time.getParent()).setVisibility(View.GONE);
					}else {
						// Here dataname is used directly as the path, with no cache-directory
						// join. A null thumbnail clears the image.
						Bitmap thumbnailImg =ThumbnailUtils.createVideoThumbnail(chat.dataname, MediaStore.Video.Thumbnails.MINI_KIND);
						setImageBitmap(thumbnailImg);
						String[] tempVideoInfo = null;
						if (!StringUtils.isNullOrEmpty(chat.videoInfo) && chat.videoInfo.contains(";")) {
							tempVideoInfo = chat.videoInfo.split(";");
							// Receiving needs at least four fields. For "a;15;0.5;1.2" the time is
							// "00:15" and Distance.distance gets "1.2" then "0.5". The distance
							// label is hidden unless both are non-empty and non-negative.
							// Double.valueOf throws on text that is not a number.
							if (tempVideoInfo.length>3) {
								int videoTime=Integer.valueOf(tempVideoInfo[1]);
								if (videoTime>=10) {
									holder.tv_video_time.setText("00:"+videoTime);
								}else {
									holder.tv_video_time.setText("00:0"+videoTime);
								}
								if (!StringUtils.isNullOrEmpty(tempVideoInfo[3])&&!StringUtils.isNullOrEmpty(tempVideoInfo[2]) &&
										Double.valueOf(tempVideoInfo[3])>=0&&Double.valueOf(tempVideoInfo[2])>=0) {
									holder.tv_video_desrinfo.setText(Distance.distance(tempVideoInfo[3], tempVideoInfo[2]));
								}else {
									holder.tv_video_desrinfo.setVisibility(View.GONE);
								}
							}
						}
					}
				}else {
					if (!StringUtils.isNullOrEmpty(chat.message)) {
						// A new cache path is written into chat.dataname before downloading, so
						// the next bind of this record takes the thumbnail branch; chat.message
						// holds the download URL.
						chat.dataname=ChatFileCacheManager.getInstance().getVideoPath()+File.separator+ChatFileCacheManager.getInstance().createVideoFile();
						new FilePostDown(backData,holder.ll_chat_video_pb,object).execute(chat.message,chat.dataname);
						UtilsLog.e("chat", "下载目录"+chat.dataname);
					}else {
						UtilsLog.e("videodev", "接收视频url为空");
					}
				}
			}else {
				Utils.toast(mContext, "手机无SD卡,该功能无法使用");
			}
		}
	}
	
	/**
	 * The object must be a MyCollectionPageAdapter.ViewHolder. The same URL always maps to the
	 * same cache file, so whether that file exists decides between showing it and downloading it.
	 */
	public void setImage(Object object, String dataPathUrl,String videoInfo,FileBackDataI dataI) {
		MyCollectionPageActivity.MyCollectionPageAdapter.ViewHolder holder = (MyCollectionPageActivity.MyCollectionPageAdapter.ViewHolder)object;
		if (ChatActivity.hasSdcard()) {
			String fileName=getUrlHashCodeName(dataPathUrl);
			String filePath=ChatFileCacheManager.getInstance().getVideoPath()+File.separator+fileName;
			File file=new File(filePath);
			if (file.exists()) {
			    Bitmap thumbnailImg =ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
			    // If no thumbnail can be made, the placeholder is shown and the time label's
			    // container is hidden.
			    if (thumbnailImg!=null) {
			        setImageBitmap(thumbnailImg);
                    String[] tempVideoInfo = null;
                    if (!StringUtils.isNullOrEmpty(videoInfo) && videoInfo.contains(";")) {
                        tempVideoInfo = videoInfo.split(";");
                        if (tempVideoInfo.length>3) {
                            int videoTime=Integer.valueOf(tempVideoInfo[1]);
                            if (videoTime>=10) {
                                holder.tv_video_time.setText("00:"+videoTime);
                            }else {
                                holder.tv_video_time.setText("00:0"+videoTime);
                            }
                            if (!StringUtils.isNullOrEmpty(tempVideoInfo[3])&&!StringUtils.isNullOrEmpty(tempVideoInfo[2]) &&
                                    Double.valueOf(tempVideoInfo[3])>=0&&Double.valueOf(tempVideoInfo[2])>=0) {
                                holder.tv_video_desrinfo.setText(Distance.distance(tempVideoInfo[3], tempVideoInfo[2]));
                            }else {
                                holder.tv_video_desrinfo.setVisibility(View.GONE);
                            }
                        }
                    }
					UtilsLog.e(TAGS, "走了SD卡有图片");
				}else {
					this.setImageResource(R.drawable.xfb_chat_not_load_or_upload);
					((View)holder.tv_video_time.getParent()).setVisibility(View.GONE);
					UtilsLog.e(TAGS, "走了SD卡没有图片");
				}
			}else {
				if (!StringUtils.isNullOrEmpty(dataPathUrl)) {
					// No progress view is passed here, unlike the chat download; the callback
					// alone learns of completion.
					new FilePostDown(dataI).execute(dataPathUrl,filePath);
					UtilsLog.e(TAGS, "下载目录"+filePath);
				}else {
					UtilsLog.e("videodev", "接收视频url为空");
				}
			}
		}else {
			Utils.toast(mContext, "手机无SD卡,该功能无法使用");
		}
	}
	
	/**
	 * Same flow as the collection-list overload, but the labels are fields of the
	 * MyCollectionDetailActivity passed as object.
	 */
	public void setVideoImage(Object object, String dataPathUrl,String videoInfo,FileBackDataI dataI) {
		MyCollectionDetailActivity myCollectionDetailActivity = (MyCollectionDetailActivity)object;
		if (ChatActivity.hasSdcard()) {
			String fileName=getUrlHashCodeName(dataPathUrl);
			String filePath=ChatFileCacheManager.getInstance().getVideoPath()+File.separator+fileName;
			File file=new File(filePath);
			if (file.exists()) {
			    Bitmap thumbnailImg =ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
			    if (thumbnailImg!=null) {
			        setImageBitmap(thumbnailImg);
                    String[] tempVideoInfo = null;
                    if (!StringUtils.isNullOrEmpty(videoInfo) && videoInfo.contains(";")) {
                        tempVideoInfo = videoInfo.split(";");
                        if (tempVideoInfo.length>3) {
                            int videoTime=Integer.valueOf(tempVideoInfo[1]);
                            if (videoTime>=10) {
                            	myCollectionDetailActivity.tv_video_collection_time.setText("00:"+videoTime);
                            }else {
                            	myCollectionDetailActivity.tv_video_collection_time.setText("00:0"+videoTime);
                            }
                            if (!StringUtils.isNullOrEmpty(tempVideoInfo[3])&&!StringUtils.isNullOrEmpty(tempVideoInfo[2]) &&
                                    Double.valueOf(tempVideoInfo[3])>=0&&Double.valueOf(tempVideoInfo[2])>=0) {
                            	myCollectionDetailActivity.tv_video_collection_desrinfo.setText(Distance.distance(tempVideoInfo[3], tempVideoInfo[2]));
                            }else {
                            	myCollectionDetailActivity.tv_video_collection_desrinfo.setVisibility(View.GONE);
                            }
                        }
                    }
					UtilsLog.e(TAGS, "走了SD卡有图片");
				}else {
					this.setImageResource(R.drawable.xfb_chat_not_load_or_upload);
					((View)myCollectionDetailActivity.tv_video_collection_time.getParent()).setVisibility(View.GONE);
					UtilsLog.e(TAGS, "走了SD卡没有图片");
				}
			}else {
				if (!StringUtils.isNullOrEmpty(dataPathUrl)) {
					new FilePostDown(dataI).execute(dataPathUrl,filePath);
					UtilsLog.e(TAGS, "下载目录"+filePath);
				}else {
					UtilsLog.e("videodev", "接收视频url为空");
				}
			}
		}else {
			Utils.toast(mContext, "手机无SD卡,该功能无法使用");
		}
	}
	
    /**
     * String.hashCode is the same for equal strings, so the name is stable across calls; it can be
     * negative, such as "-1234". Null or empty input gives "".
     */
    public static String getUrlHashCodeName(String url){
        String urlHashCodeName="";
        if (!StringUtils.isNullOrEmpty(url)) {
            int urlHashCode = url.hashCode();
            urlHashCodeName = String.valueOf(urlHashCode);
        }
        return urlHashCodeName;
    }
	
}
