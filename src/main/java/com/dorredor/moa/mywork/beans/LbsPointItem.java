/*
 * Describes one recorded location point of a trip, stored in the lbs_point table. The @Table, @Id
 * and @Column annotations map the class to that table, with xc_id linking each point to its trip.
 * The upload flag constants are what LbsPointDao uses to find points still to be sent.
 */
package com.dorredor.moa.mywork.beans;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name="lbs_point")
public class LbsPointItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These are the values stored in is_upload. LbsPointDao selects rows equal to
	 * LBS_POINT_UPLOAD_FLAG_FAIL, which is 1, to find points that were not uploaded.
	 */
	public final static int LBS_POINT_UPLOAD_FLAG_OK = 0;
	public final static int LBS_POINT_UPLOAD_FLAG_FAIL = 1;
	
	/**
	 * These are the values meant for pointKind, marking a point as the start, a middle point or
	 * the end of a trip.
	 */
	public final static int LBS_POINT_FLAG_BEGIN = 0;
	public final static int LBS_POINT_FLAG_MIDDLE = 1;
	public final static int LBS_POINT_FLAG_END = 2;
	
	@Id
	String id;
	@Column(column = "xc_id")
	private String xcId; // 行程ID
	@Column(column = "time_stamp")
	private Date timeStamp; // 采集时间
	@Column(column = "lat")
	private double dLat; // 纬度
	@Column(column = "lon")
	private double dLon; // 经度
	@Column(column = "str_addr")
	private String strAddr; // 格式化地址
	@Column(column = "speed")
	private float speed; // 速度
	@Column(column = "direction")
	private float direction; // 坐标方向
	int pointKind; // 点标类型
	@Column(column = "is_upload")
	int isUpload; // 上传状态[0成功，1失败]
	/**
	 * ext1 and ext2 default to an empty string. Neither constructor sets them, so a new point
	 * stores "" rather than null unless a setter is called.
	 */
	@Column(column = "ext1")
	String ext1 = ""; // 扩展1 
	@Column(column = "ext2")
	String ext2 = ""; // 扩展2 
	
	/**
	 * This no-argument constructor leaves every field at its default, apart from ext1 and ext2,
	 * which stay "".
	 */
	public LbsPointItem() {
	}
	
	/**
	 * The parameter order is not the field order. pointKind and isUpload come before strAddr,
	 * speed and direction, and passing the two ints in the wrong order still compiles.
	 */
	public LbsPointItem(String id, String xcId, Date timeStamp,
			double dLat, double dLon, int pointKind,int isUpload, String strAddr, float speed, float direction) {
		this.speed = speed;
		this.direction = direction;
		this.id = id;
		this.strAddr = strAddr;
		this.isUpload = isUpload;
		this.xcId = xcId;
		this.timeStamp = timeStamp;
		this.dLat = dLat;
		this.dLon = dLon;
		this.pointKind = pointKind;
	}

	public float getSpeed() {
		return speed;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	public float getDirection() {
		return direction;
	}
	public void setDirection(float direction) {
		this.direction = direction;
	}
	public String getStrAddr() {
		return strAddr;
	}
	public void setStrAddr(String strAddr) {
		this.strAddr = strAddr;
	}
	public int getIsUpload() {
		return isUpload;
	}
	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getXcId() {
		return xcId;
	}
	public void setXcId(String xcId) {
		this.xcId = xcId;
	}
	public Date getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}
	public double getdLat() {
		return dLat;
	}
	public void setdLat(double dLat) {
		this.dLat = dLat;
	}
	public double getdLon() {
		return dLon;
	}
	public void setdLon(double dLon) {
		this.dLon = dLon;
	}
	public int getPointKind() {
		return pointKind;
	}
	public void setPointKind(int pointKind) {
		this.pointKind = pointKind;
	}
	public String getExt1() {
		return ext1;
	}
	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}
	public String getExt2() {
		return ext2;
	}
	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}
	
	/**
	 * The text leaves out ext1 and ext2.
	 */
	@Override
	public String toString() {
		return "LbsPointItem [id=" + id + ", xcId=" + xcId
				+ ", timeStamp=" + timeStamp + ", dLat=" + dLat + ", dLon="
				+ dLon + ", strAddr=" + strAddr + ", speed=" + speed
				+ ", direction=" + direction + ", pointKind=" + pointKind
				+ ", isUpload=" + isUpload + "]";
	}
	
}
