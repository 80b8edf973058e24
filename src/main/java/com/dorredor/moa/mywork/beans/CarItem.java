package com.dorredor.moa.mywork.beans;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 车辆，由 xUtils 缓存到 car_item 表，按车辆类型 type 查询（离线时使用）。
 */
@Table(name="car_item")
public class CarItem {

	/**
	 * Local row id; the server's id is carId.
	 */
	@Id
	String id;
	@Column(column = "car_id")
	private String carId; // 车辆ID
	@Column(column = "car_num")
	private String carNum; // 车牌（车辆名称）
	@Column(column = "car_standard")
	private double carStandard; // 车辆标准
	@Column(column = "type")
	private String type; // 车辆类型ID

	/**
	 * The ORM needs this no-argument constructor to build objects from rows.
	 */
	public CarItem() {
	}

	public CarItem(String id, String carId, String carNum, double carStandard, String type) {
		this.id = id;
		this.carId = carId;
		this.carNum = carNum;
		this.carStandard = carStandard;
		this.type = type;
	}

	public String getCarId() {
		return carId;
	}
	public String getCarNum() {
		return carNum;
	}
	public double getCarStandard() {
		return carStandard;
	}
}
