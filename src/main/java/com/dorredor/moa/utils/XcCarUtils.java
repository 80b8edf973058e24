/*
 * Trip utilities: they build trip ids and photo names, store and read a trip's start and end
 * photos in the local database, send control strings to the app's location service, and upload
 * trip data and trip videos over HTTP. Each outcome is reported to the caller as Handler messages.
 * Video upload is chained through messages: checkNeed2Upload asks the server which parts it
 * already holds. start2SplitVideo then cuts the video into 5 MiB parts in a temp directory and
 * drops the parts already held. uploadPart sends one part per call and reports
 * MSG_UPLOAD_TEMP_OVER once that directory is empty.
 */
package com.dorredor.moa.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorredor.moa.CommonData;
import com.dorredor.moa.beans.PicCarRecord;
import com.dorredor.moa.beans.XcVideo;
import com.dorredor.moa.mywork.beans.LbsPointItem;
import com.dorredor.moa.mywork.beans.TravelItem;
import com.dorredor.moa.mywork.dao.DBDao;
import com.dorredor.moa.mywork.dao.LbsPointDao;
import com.dorredor.moa.mywork.dao.TravelDao;
import com.example.video_split.utils.FileSplitUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/** 
 * @ClassName: XcCarUtils 
 * @Description: 行车相关的工具类
 */
public class XcCarUtils {
	/**
	 * Lazily created by getInstance on its first call and kept for the life of the process.
	 */
	static XcCarUtils _instance = null;
	/**
	 * 保存或者读取XcId的文件名
	 */
	public static String SAVE_XcId =  "SAVE_XcId";
	public static String XcId = "";
	public static XcCarUtils getInstance(){
		if(_instance==null){
			_instance = new XcCarUtils();
		}
		return _instance;
	}
	/**
	 * 创建XcId
	 */
	public String getXCid(){
		// The id joins Date.toString(), which has one-second resolution, with the company and
		// staff ids, so two calls in the same second for the same staff give the same id.
		return new Date()+"-"+CommonData.companyId+"-"+CommonData.staffId;
	}
	/**
	 * 保存图片的名字
	 */
	public String getCarPicName(String startEnd){
		 // The name is the part of startEnd before its last dot, plus the current time in this
		 // pattern, plus ".jpg"; "start.png" becomes "start-" followed by the formatted time and
		 // ".jpg". A startEnd with no dot makes lastIndexOf return -1, and substring then throws.
		 SimpleDateFormat dateFormat = new SimpleDateFormat("-yyyy-MM-dd-HH-mm-ss");
		 String dateString = dateFormat.format(new Date());
		 int lastIndex = startEnd.lastIndexOf(".");
		 String first = startEnd.substring(0, lastIndex);
		 StringBuffer buffer = new StringBuffer();
		 buffer.append(first).append(dateString).append(".jpg");
		return buffer.toString();
	}
	/**
	 * 保存行车照片记录到数据库
	 * @param startEnd 照片类型（开始或结束）
	 */
	public void savePic2Db(Context context,String xcId,String path,String startEnd){
		PicCarRecord picCarRecord = new PicCarRecord();
		Utils utils = new Utils();
		// The record key comes from Utils.getLongUID, not from the trip id, so one trip can hold
		// several photo rows.
		picCarRecord.setId(utils.getLongUID(context)+"");
		picCarRecord.setXcId(xcId);
		picCarRecord.setType(startEnd);
		// The date is stored as Date.toString() text, not as a number.
		picCarRecord.setDate(new Date()+"");//处理时间信息
		picCarRecord.setPath(path);
		DBDao _dbDao = new DBDao(context);
		_dbDao.insert(picCarRecord);
	}
	/**
	 * 查询某条行程的照片记录
	 */
	public List<PicCarRecord> getPicFromDb(Context context,String xcId){
		DBDao _dbDao = new DBDao(context);
		// Matches on the "xc_id" column; upload reads the result to find the start and end photos
		// of a trip.
		List<PicCarRecord> list =  _dbDao.selectWhere(PicCarRecord.class, "xc_id", xcId);
		return list;
	}


	/** 
	 * @Title: sendMessage2LocalService 
	 * @Description: 发送消息给LocalService
	 * @param context
	 * @param control
	 * @return void
	 */
	public void sendMessage2LocalService(Context context,String control){
		XJLogUtils.logE("sendMessage2LocalService "+control);
		Intent intent = new Intent();
		intent.putExtra("control", control);
		intent.setAction("receiver_LocServiceControl");
		// Restricting the broadcast to this package keeps other apps from receiving the control
		// string.
		intent.setPackage(context.getPackageName()); // 只发给本应用
		context.sendBroadcast(intent);
	}

	/** 
	 * @Title: getXcData 
	 * @Description: 解析一个xc_id的行车数据，转换成服务器所需要的数据格式，以便提交
	 * @param pointList
	 * @return String
	 */
	public  String getXcData(List<LbsPointItem> pointList){
		// Each point becomes "lon,lat,kind,time,direction,speed;" with a trailing semicolon,
		// including after the last point. A point whose longitude or latitude is exactly 0 is
		// skipped. An empty list, or a list of only such points, gives "", and upload then sends
		// neither data nor hmac.
		StringBuffer buffer = new StringBuffer();
		for(int i=0;i<pointList.size();i++){
			LbsPointItem item = pointList.get(i);
			//1 去掉无效点
			if(item.getdLon()!=0&&item.getdLat()!=0){
				//2 将数据封装成协议约定的格式  gps点的用逗号分离，gps点之间用分号分离
				buffer.append(item.getdLon()).append(",");
				buffer.append(item.getdLat()).append(",");
				buffer.append(item.getPointKind()).append(",");
				 // The timestamp is copied to a Date through its millisecond value before
				 // formatting, so a point with a null timestamp throws here.
				 Date date = new Date(item.getTimeStamp().getTime());
				String dateString = DateUtils.getIns().forDateTime2Str(date);
				buffer.append(dateString).append(",");
				buffer.append(item.getDirection()).append(",");
				buffer.append(item.getSpeed());
				buffer.append(";");
			}
		}
		return buffer.toString();
		
	}
	  /** 
	 * @Title 发送更新数据通知UI的消息
	 * @param mHandler
	 * @param item      
	 * @return void
	 */
	private static void sendMsg(Handler mHandler,TravelItem item) {
		// A null handler is ignored. what 2000 carries the trip id under "refreshAdapter", and the
		// UI reloads that trip from it.
		if(mHandler!=null){
			  Message message = Message.obtain();
			  message.what = 2000;
			  Bundle bundle = new Bundle();
			  bundle.putString("refreshAdapter", item.getXc_id());
			  message.setData(bundle);
			  mHandler.sendMessage(message);
		  }
	}
	  
	  /**
	 * 发送检查行程视频是否需要上传的消息
	 * @param mHandler
	 * @param item
	 */
	private static void sendMsgUploadVideoFile(Handler mHandler,TravelItem item){
			// Same bundle as sendMsg but with MSG_UPLOAD_CheckState, which asks the handler to
			// check whether the trip's videos still need uploading.
			if(mHandler!=null){
				Message message = Message.obtain();
				message.what = CommonData.MSG_UPLOAD_CheckState;
				Bundle bundle = new Bundle();
				bundle.putString("refreshAdapter", item.getXc_id());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
	}
	
	
	
	
	
	/**
	 * Only items whose isCheck() is true contribute videos; the result is every XcVideo row whose
	 * xc_id matches one of those trips.
	 */
	public static List<XcVideo> getAllNeed2UpdateXCVideos(Context context, List<TravelItem> items) {
		List<XcVideo> list = new ArrayList<XcVideo>();
		DBDao dbDao = new DBDao(context);
		for (int i = 0; i < items.size(); i++) {
			TravelItem item = items.get(i);
			if(item.isCheck()){
				List<XcVideo> videos = dbDao.selectListWhere(XcVideo.class, "xc_id", item.getXc_id());
				list.addAll(videos);
			}
		}
		return list;
	}
	
	/**
	 * Single-trip form: returns the trip's videos whatever its check state is.
	 */
	public static List<XcVideo> getAllNeed2UpdateXCVideos(Context context, TravelItem item) {
		List<XcVideo> list = new ArrayList<XcVideo>();
		DBDao dbDao = new DBDao(context);
		List<XcVideo> videos = dbDao.selectListWhere(XcVideo.class, "xc_id", item.getXc_id());
		list.addAll(videos);
		return list;
	}
	
	
	
	/**
	 * Asks the server for the upload state of one video. Only result "-1" or a failure stops the
	 * flow with MSG_UPLOAD_Error. Any other outcome sends MSG_UPLOAD_READY2UPLOAD with "updated"
	 * and the video id.
	 */
	public static void checkNeed2Upload(final Handler mHandler, final XcVideo video) {
		HttpUtils httpUtils = new HttpUtils();
		String url = CommonData.SERVER_XINGCHE_PREFIX_URL+"getRecordVideoState.action";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id",video.getId());
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params ,new RequestCallBack<String>() {
			  				@Override
							public void onFailure(HttpException arg0, String arg1) {
			  					XJLogUtils.logE(arg1);
			  					// 查询失败，调用方以MSG_UPLOAD_Error结束视频上传
			  					mHandler.sendEmptyMessage(CommonData.MSG_UPLOAD_Error);
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String ret = arg0.result;
								 try {
									 XJLogUtils.logE("uploadPart result: "+ret);
									 String uploaded =null;
									 JSONObject jsonObject = new JSONObject(ret);
									 // A missing "result" key or a body that is not JSON throws
									 // and ends in the catch, which reports MSG_UPLOAD_Error.
									 String result = jsonObject.getString("result");
									 if(!TextUtils.isEmpty(result)){
										//0  查看成功
											if(result.equals("0")){
												// "updated" holds the names of the parts the server
												// already has, separated by semicolons, and
												// start2SplitVideo deletes those parts before
												// upload.
												uploaded = jsonObject.getString("updated");
											}else //1  是废弃任务
											if(result.equals("1")){
												// An empty string means no part is skipped. A result
												// other than 0, 1 or -1 leaves uploaded null, which
												// start2SplitVideo treats the same way.
												uploaded = "";
											}else //-1  没查到任务
											if(result.equals("-1")){
												Message message = Message.obtain();
												message.what = CommonData.MSG_UPLOAD_Error;
												mHandler.sendMessage(message);
												return ;
											}
									 }
									 Message message = Message.obtain();
									 message.what = CommonData.MSG_UPLOAD_READY2UPLOAD;
									 Bundle bundle = new Bundle();
									 bundle.putString("updated", uploaded);
									 bundle.putString("id", video.getId());
									 message.setData(bundle);
									 mHandler.sendMessage(message);
								 } catch (Exception e) {
									e.printStackTrace();
									mHandler.sendEmptyMessage(CommonData.MSG_UPLOAD_Error);
								}
							}
			  });
	}




	/**
	 * Splitting and deleting files runs on a new thread, and its result goes back only through
	 * MSG_UPLOAD_FILE on mHandler. A null video does nothing and sends no message.
	 */
	public static void start2SplitVideo(final Handler mHandler, final XcVideo video,final String uploaded) {
		XJLogUtils.logE("start2SplitVideo");
		if(video != null){
		   new Thread(new Runnable() {

			@Override
			public void run() {
				if(video != null){
					  String path = video.getPath();
					  // The prefix is the video name without its last extension; a name with no
					  // dot makes substring throw inside the thread.
					  String file_prefix = video.getName().substring(0,video.getName().lastIndexOf("."));
					  String temp_path = getVideoTempPath(video);
					  // The split part files take the name pattern prefix + "_part%d.mp4" in the
					  // temp directory, so each name carries a token such as "part3" that the
					  // server reports back.
					  String path_pattern = temp_path +file_prefix +"_part%d"+".mp4";
					  
					  // The temp directory is emptied first, so parts left from an earlier attempt
					  // are not uploaded again beside the new split.
					  FileUtils.deleteAllFile(new File(temp_path));
						// getFilePartsCount gives -1 for a missing file and 0 for an empty one,
						// and in both cases no split happens. MSG_UPLOAD_FILE is still sent, and
						// uploadPart then finds an empty directory.
						if (getFilePartsCount(path) > 0) {
							FileSplitUtils.diff(path, path_pattern,getFilePartsCount(path));
						}
						FileUtils.getFileList(temp_path);
						
						// 删除已经上传过的分片
						if(!TextUtils.isEmpty(uploaded)){
							// Each token of uploaded, for example "part3", is compared with the
							// file name from its first "part" up to its first dot. For
							// "clip_part3.mp4" this gives "part3". At most one file is deleted per
							// token, because of the break.
							String[] uploads= uploaded.split(";");
							for (int i = 0; i < uploads.length; i++) {
								ArrayList<FileUtils.FileData> files = FileUtils.getFileList(temp_path);
								for (int j = 0; j < files.size(); j++) {
									FileUtils.FileData fileData = files.get(j);
									String fileName = fileData.fileName;
									if(fileName.contains("part")){
										String filePartName = fileName.substring(fileName.indexOf("part"), fileName.indexOf("."));
										if(filePartName.equals(uploads[i])){
											File file = new File(fileData.filePath);
											if(file.exists()){
												file.delete();
												break;
											}
										}
									}
								}
							}
						}
						// uploadPath tells the next step which directory to upload from.
						Message msg = Message.obtain();
						msg.what = CommonData.MSG_UPLOAD_FILE;
						Bundle bundle = new Bundle();
						bundle.putString("filePath",video.getPath());
						bundle.putString("videoId",video.getId());
						bundle.putString("xcId",video.getXcId());
						bundle.putString("uploadPath", temp_path);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
				}
			}
		}).start();
		}
	}


	/**
	 * Builds the sibling "temp" directory of the video's folder from the "/"-split path. It skips
	 * the empty first element and the file name. For "/sdcard/video/a.mp4" the parts are "",
	 * "sdcard", "video", "a.mp4", and the result is "/sdcard/video/temp/". The directory is
	 * created if missing.
	 */
	private static String getVideoTempPath(XcVideo video) {
		XJLogUtils.logE("getVideoTempPath");
		String tempPath = "";
		String[] paths = video.getPath().split("/");
		int len = paths.length;
		for (int i = 0; i < len -1 ;i++) {
			if(i == len -2){
				tempPath = tempPath + "/"+paths[i]+"/temp/";
			}else if(i != 0){
				tempPath = tempPath +"/"+paths[i];
			}
		}
		File temp = new File(tempPath);
		if(!temp.exists()){
			temp.mkdirs();
		}
		return tempPath;
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * separator added to the base stops "/x/temp2/f" from counting as inside "/x/temp". An
	 * IOException counts as outside.
	 */
	private static boolean isInDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Part count is the ceiling of length over 5242880 bytes (5 MiB). A 12 MiB file gives 2 full
	 * parts plus a remainder, so 3; an exact 10 MiB gives 2.
	 */
	public static int getFilePartsCount(String path) {
		XJLogUtils.logE("getFilePartsCount");
		File file = new File(path);
		int partsCount = -1;
		if (!file.exists()) {
			return partsCount;
		}
		long length = file.length();
		// 每个分片最大5MB
		if (length % 5242880L == 0) {
			partsCount = (int) (length / 5242880L);
		} else {
			partsCount = (int) (length / 5242880L) + 1;
		}
		XJLogUtils.logE("partsCount: "+partsCount);
		return partsCount;
	}
	

	/**
	 * Each call uploads one file from uploadpath. Repeated calls, each after a successful
	 * deletion, shrink the directory until the empty case sends MSG_UPLOAD_TEMP_OVER with the
	 * directory, the video id and the trip id.
	 */
	public static void uploadPart(final Handler mHandler, final Context context, final String uploadpath, final String id, final String recordId) {
		  File tempFile = new File(uploadpath);
		  final File[] files = tempFile.listFiles();
		  if(files == null || files.length == 0){
			  XJLogUtils.logE("----uploadpart start----");
			  XJLogUtils.logE("uploadPart:  "+uploadpath+"  "+id+"  "+recordId);
			  Message message = Message.obtain();
			  message.what = CommonData.MSG_UPLOAD_TEMP_OVER;
			  Bundle bundle = new Bundle();
			  bundle.putString("temppath", uploadpath);
			  bundle.putString("videoId", id);
			  bundle.putString("xcId", recordId);
			  message.setData(bundle);
			  mHandler.sendMessage(message);
			  return ;
		  }
		  // listFiles does not promise any order, so parts are not sent in numeric order.
		  // fileCount is the number of files still waiting, not the original total.
		  final File file = files[0];
		  
		 HttpUtils httpUtils = new HttpUtils();
		 String url = CommonData.SERVER_XINGCHE_PREFIX_URL+"updateVideoFiles.action";
		 RequestParams params = new RequestParams();
		 params.addQueryStringParameter("staffId",CommonData.staffId);
		 params.addQueryStringParameter("id",id);
		 params.addQueryStringParameter("recordId",recordId);
		 params.addQueryStringParameter("fileCount",files.length+"");
		 params.addQueryStringParameter("fileName",file.getAbsolutePath());
		 params.addBodyParameter("videofile", file);
		 XJLogUtils.logE("paramsfileCount "+files.length+"  "+file.getAbsolutePath()+" "+file.getName());
		 	
		 	httpUtils.send(HttpRequest.HttpMethod.POST, url, params ,new RequestCallBack<String>() {
		  				@Override
						public void onFailure(HttpException arg0, String arg1) {
		  					XJLogUtils.logE(arg1);
		  					// 分片上传失败，调用方以MSG_UPLOAD_Error结束视频上传
		  					mHandler.sendEmptyMessage(CommonData.MSG_UPLOAD_Error);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String ret = arg0.result;
							 try {
								 XJLogUtils.logE("uploadPart result: "+ret);
								 String fileName =null;
								 JSONObject jsonObject = new JSONObject(ret);
								 // A missing "result" key throws and reports MSG_UPLOAD_Error. A
								 // result other than "0" leaves fileName null, and MSG_UPLOAD_PART
								 // is still sent without any deletion.
								 String result = jsonObject.getString("result");
								 if(!TextUtils.isEmpty(result)){
									//0  上传成功
										if(result.equals("0")){
											fileName = jsonObject.getString("fileName");
											File file = new File(fileName);
											XJLogUtils.logE("uploadPart:"+fileName);
											// The path the server returns is deleted only if it
											// lies under the temp directory, so a wrong or foreign
											// path cannot remove other files.
											if(isInDirectory(new File(uploadpath), file) && file.exists()){
												file.delete();
												XJLogUtils.logE("uploadPart  delete");
											}
										}
								 }
								 	Message message = Message.obtain();
									message.what = CommonData.MSG_UPLOAD_PART;
									Bundle bundle = new Bundle();
									bundle.putString("filePath", fileName);
									bundle.putString("uploadPath", uploadpath);
									bundle.putString("videoId", id);
									bundle.putString("xcId", recordId);
									message.setData(bundle);
									mHandler.sendMessage(message);
							 } catch (Exception e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(CommonData.MSG_UPLOAD_Error);
							}
						}
		  });
	}
	


	
	/**
	 * 上传整条行程数据
	 * @param mHandler
	 * @param context
	 * @param item
	 */
	public static void upload(final Handler mHandler,final Context context,final TravelItem item) {
		// A trip with no car id gets a toast and a refresh message instead of a request.
		if(TextUtils.isEmpty(item.getCar_id())){
			Toast.makeText(context, "该条记录没有车辆id,不能上传平台", Toast.LENGTH_SHORT).show();
			//发送没有上一个阶段的通知到UI
			sendMsg(mHandler, item);
		}else{
		final TravelDao dao = new TravelDao(context);
	 	HttpUtils httpUtils = new HttpUtils();
		String url = CommonData.SERVER_XINGCHE_PREFIX_URL+"uploadWholeTravel.action";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id",CommonData.userId);
		params.addQueryStringParameter("xcId", item.getXc_id());
		params.addQueryStringParameter("startPos", item.getBeginPos());
		params.addQueryStringParameter("carId", item.getCar_id());//车辆id
		params.addQueryStringParameter("reason", item.getReason());//出车事由
		params.addQueryStringParameter("datestampStart", item.getBeginTime());
		params.addQueryStringParameter("datestampEnd", item.getEndTime());
		params.addQueryStringParameter("startMileage", item.getStartMileage());
		params.addQueryStringParameter("endMileage", item.getEndMileage());
		params.addQueryStringParameter("xcRuntime", item.getRuntime()+"");
		params.addQueryStringParameter("xcKiloawlay", item.getAwlayMileage()+"");//公里
		params.addQueryStringParameter("endPos", item.getEndPos());
		params.addQueryStringParameter("proId", item.getProductId());
		params.addQueryStringParameter("proName", item.getProductName());
		// Start and end photo files are attached by their stored type; if either path is empty or
		// the file is gone, the request is never sent.
		List<PicCarRecord> pics = getInstance().getPicFromDb(context, item.getXc_id());
		String startPic = null;
		String endPid = null;
		if(pics != null){
			for (int i = 0; i < pics.size(); i++) {
				if(pics.get(i).getType().equals(PicCarRecord.TYPE_START)){
					startPic = pics.get(i).getPath();
					params.addBodyParameter("startPic", new File(startPic));
				}else if(pics.get(i).getType().equals(PicCarRecord.TYPE_END)){
					endPid = pics.get(i).getPath();
					params.addBodyParameter("endPic",new File(endPid));
				}
			}
		}
		if(TextUtils.isEmpty(startPic)||!FileUtils.isExist(startPic)){
			//提示上一步操作
			Toast.makeText(context, "行程开始时候的照片飞走了", Toast.LENGTH_SHORT).show();
			//发送没有上一个阶段的通知到UI
			sendMsg(mHandler, item);
		}else if(TextUtils.isEmpty(endPid) ||!FileUtils.isExist(endPid)){
			//提示上一步操作
			Toast.makeText(context, "行程结束时候的照片飞走了", Toast.LENGTH_SHORT).show();
			//发送没有上一个阶段的通知到UI
			sendMsg(mHandler, item);
		}else{
			LbsPointDao lbsDao = new LbsPointDao(context);
			List<LbsPointItem> lbsPoint = lbsDao.getLbsListAll(item.getXc_id());
			// The first stored point gives startLat and startLon even when it is a zero point that
			// getXcData would skip.
			if(lbsPoint != null&& lbsPoint.size()>0){
				LbsPointItem pointItem = lbsPoint.get(0);
				//开始点位置
				params.addQueryStringParameter("startLat", pointItem.getdLat()+"");//纬度
				params.addQueryStringParameter("startLon", pointItem.getdLon()+"");//经度
				//处理gps数据成为服务器所约定的数据格式，并附带其md5摘要
				XcCarUtils xcCarUtils = new XcCarUtils();
				String data = xcCarUtils.getXcData(lbsPoint);//2、获得gps数据数组
				if(!TextUtils.isEmpty(data)){
					params.addBodyParameter("data", data);
					// hmac is the MD5 of the exact data string, so the server can check that the
					// point list arrived unchanged.
					MD5 md5 = new MD5();
					String hmac = md5.encode(data);
					params.addBodyParameter("hmac", hmac);
				}
			}
			
			if(!TextUtils.isEmpty(item.getProductId())){
				params.addQueryStringParameter("proId", item.getProductId());
			}
			 
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params ,new RequestCallBack<String>() {
  				@Override
				public void onFailure(HttpException arg0, String arg1) {
						//发送没有成功信号到UI
						item.setIsUpload("0");
						dao.updateXC(item, item.getXc_id());
						sendMsg(mHandler, item);
								
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
						String ret = arg0.result;
						// The JSONP wrapper is removed and the text is passed through
						// AnalysisUtils before checking for "result". A reply without it is shown
						// raw in a toast, and no message is sent.
						ret = AnalysisUtils.removeJsonP(ret);
						ret = AnalysisUtils.analysis(ret);
						if(ret.contains("result")){
							try {
								 //result为0表示上传成功
								 JSONObject object = new JSONObject(ret);
								 String result = object.getString("result");
								// On "0" the trip is looked up again by the xcId the server
								// returns and saved with isUpload "1". Any other result still
								// sends both messages for the trip passed in.
								if(result.equals("0")){
									String id = object.getString("xcId");
									TravelItem item = dao.findXC(id);
									item.setIsUpload("1");
									dao.updateXC(item, id);
									//更新UI
									Thread.sleep(500);
									// A null handler stops here after the save, because both send
									// helpers would do nothing anyway. MSG_UPLOAD_CheckState goes
									// out before the refresh message.
									if(mHandler == null) return;
								}
								sendMsgUploadVideoFile(mHandler, item);
								sendMsg(mHandler, item);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							Toast.makeText(context, ret, Toast.LENGTH_SHORT).show();
						}
				}

			});
		}
		}
		
	}

}
