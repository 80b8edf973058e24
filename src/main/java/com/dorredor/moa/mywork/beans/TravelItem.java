/*
 * One trip record, stored through the xUtils ORM in the travel_item table and passed between
 * screens as a Parcelable. Times are yyyy-MM-dd HH:mm:ss strings and mileages are strings, while
 * runtime counts seconds and awlayMileage counts kilometres. isUpload holds notUpload or IsUpload
 * and starts as notUpload. The Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them. Some accessors keep underscores from the column names, such as
 * getXc_id and getCar_id.
 */
package com.dorredor.moa.mywork.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 一条行程，由 xUtils ORM 存入 travel_item 表；列名与 TravelDao 中查询所用的一致。
 * 作为 Parcelable 在界面之间传递（intent_flag_xc）。
 */
@Table(name="travel_item")
public class TravelItem implements Parcelable {

	/**
	 * isUpload 的取值：未上传、已上传
	 */
	public final static String notUpload = "0";
	/**
	 * Both flags are strings, so compare isUpload against them with equals, not ==.
	 */
	public final static String IsUpload = "1";

	/**
	 * String primary key, set by the caller through setId.
	 */
	@Id
	String id;
	/**
	 * xcId is a separate value from the local key id.
	 */
	@Column(column = "xc_id")
	private String xcId; // 行程ID
	@Column(column = "user_id")
	private String userId; // 用户ID
	@Column(column = "status")
	private String status; // 行程状态[record记录中，pause暂停，stop结束]
	@Column(column = "begin_time")
	private String beginTime; // 开始时间 yyyy-MM-dd HH:mm:ss
	@Column(column = "end_time")
	private String endTime; // 结束时间 yyyy-MM-dd HH:mm:ss
	@Column(column = "reason")
	private String reason; // 出车事由
	@Column(column = "begin_pos")
	private String beginPos; // 开始地址
	@Column(column = "end_pos")
	private String endPos; // 结束地址
	@Column(column = "standard")
	private String standard; // 车辆标准
	@Column(column = "product_id")
	private String productId; // 项目ID
	@Column(column = "product_name")
	private String productName; // 项目名称
	@Column(column = "car_id")
	private String carId; // 车辆ID
	@Column(column = "start_mileage")
	private String startMileage; // 开始里程
	@Column(column = "end_mileage")
	private String endMileage; // 结束里程
	@Column(column = "company_id")
	private String companyId; // 企业ID
	/**
	 * A new trip is not uploaded yet, so it is listed by findXCListNotUpload.
	 */
	@Column(column = "is_upload")
	private String isUpload = notUpload; // 上传状态
	@Column(column = "runtime")
	private int runtime; // 运行时间（秒）
	@Column(column = "awlay_mileage")
	private double awlayMileage; // 运行距离（公里）
	/**
	 * Although check is only list selection state, it is a column and is parcelled, so it is saved
	 * and travels with the trip.
	 */
	@Column(column = "is_check")
	private boolean check; // 列表中是否选中

	/**
	 * The ORM needs this no-argument constructor to build objects from rows.
	 */
	public TravelItem() {
	}

	/**
	 * Reads 17 strings, then runtime, awlayMileage and check, mirroring writeToParcel. A new field
	 * has to go in at the same position in both methods, or every later field shifts.
	 */
	protected TravelItem(Parcel in) {
		id = in.readString();
		xcId = in.readString();
		userId = in.readString();
		status = in.readString();
		beginTime = in.readString();
		endTime = in.readString();
		reason = in.readString();
		beginPos = in.readString();
		endPos = in.readString();
		standard = in.readString();
		productId = in.readString();
		productName = in.readString();
		carId = in.readString();
		startMileage = in.readString();
		endMileage = in.readString();
		companyId = in.readString();
		// The parcel overwrites isUpload, so a parcelled trip keeps its upload state instead of
		// getting the notUpload default.
		isUpload = in.readString();
		runtime = in.readInt();
		awlayMileage = in.readDouble();
		// check was written as the int 1 or 0, and any non-zero value reads back as true.
		check = in.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(xcId);
		dest.writeString(userId);
		dest.writeString(status);
		dest.writeString(beginTime);
		dest.writeString(endTime);
		dest.writeString(reason);
		dest.writeString(beginPos);
		dest.writeString(endPos);
		dest.writeString(standard);
		dest.writeString(productId);
		dest.writeString(productName);
		dest.writeString(carId);
		dest.writeString(startMileage);
		dest.writeString(endMileage);
		dest.writeString(companyId);
		dest.writeString(isUpload);
		dest.writeInt(runtime);
		dest.writeDouble(awlayMileage);
		// A boolean is stored as an int here, and the constructor turns it back into a boolean.
		dest.writeInt(check ? 1 : 0);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * Android uses CREATOR to rebuild trips on the receiving side, and newArray supplies typed
	 * arrays of them.
	 */
	public static final Creator<TravelItem> CREATOR = new Creator<TravelItem>() {
		@Override
		public TravelItem createFromParcel(Parcel in) {
			return new TravelItem(in);
		}

		@Override
		public TravelItem[] newArray(int size) {
			return new TravelItem[size];
		}
	};

	public void setId(String id) {
		this.id = id;
	}
	public String getXc_id() {
		return xcId;
	}
	public void setXc_id(String xcId) {
		this.xcId = xcId;
	}
	public void setUser_id(String userId) {
		this.userId = userId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getBeginPos() {
		return beginPos;
	}
	public void setBeginPos(String beginPos) {
		this.beginPos = beginPos;
	}
	public String getEndPos() {
		return endPos;
	}
	public void setEndPos(String endPos) {
		this.endPos = endPos;
	}
	public String getStandard() {
		return standard;
	}
	public void setStandard(String standard) {
		this.standard = standard;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getCar_id() {
		return carId;
	}
	public void setCar_id(String carId) {
		this.carId = carId;
	}
	public String getStartMileage() {
		return startMileage;
	}
	public void setStartMileage(String startMileage) {
		this.startMileage = startMileage;
	}
	public String getEndMileage() {
		return endMileage;
	}
	public void setEndMileage(String endMileage) {
		this.endMileage = endMileage;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getIsUpload() {
		return isUpload;
	}
	public void setIsUpload(String isUpload) {
		this.isUpload = isUpload;
	}
	public int getRuntime() {
		return runtime;
	}
	public void setRuntime(int runtime) {
		this.runtime = runtime;
	}
	public double getAwlayMileage() {
		return awlayMileage;
	}
	public void setAwlayMileage(double awlayMileage) {
		this.awlayMileage = awlayMileage;
	}
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}

	@Override
	public String toString() {
		// Only some fields are printed: userId, reason, the positions, standard, productName and
		// the mileages are left out of log lines.
		return "TravelItem [id=" + id + ", xcId=" + xcId + ", status=" + status
				+ ", beginTime=" + beginTime + ", endTime=" + endTime
				+ ", carId=" + carId + ", productId=" + productId
				+ ", runtime=" + runtime + ", awlayMileage=" + awlayMileage
				+ ", companyId=" + companyId + ", isUpload=" + isUpload
				+ ", check=" + check + "]";
	}
}
