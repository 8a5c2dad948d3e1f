/*
 * Serializable column bean. The int setters turn exactly 1 into true and any other value into
 * false. Identity rests on the column id alone, not on the local row id.
 */
package com.torvevo.pandapartner.bean;

import java.io.Serializable;

public class Category implements Serializable {
	private int _id;// 本地数据库id
	private int id;// 栏目id
	private String name;
	private boolean fixed;// 固定栏目
	private boolean show;
	private boolean subscribe;// 已订阅
	private long lastModifyTime;
	private int isProvince;// 0 不限地区

	public void set_id(int _id) {
		this._id = _id;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isFixed() {
		return fixed;
	}
	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}
	// 0否；1是
	public void setFixed(int fixed) {
		// Only 1 gives true; 0, 2 and -1 all give false.
		this.fixed = fixed == 1;
	}
	public boolean isShow() {
		return show;
	}
	public void setShow(boolean show) {
		this.show = show;
	}
	public void setShow(int show) {
		this.show = show == 1;
	}
	public boolean isSubscribe() {
		return subscribe;
	}
	public void setSubscribe(boolean subscribe) {
		this.subscribe = subscribe;
	}
	public void setSubscribe(int subscribe) {
		this.subscribe = subscribe == 1;
	}
	public long getLastModifyTime() {
		return lastModifyTime;
	}
	public void setLastModifyTime(long lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}
	public int getIsProvince() {
		return isProvince;
	}
	public void setIsProvince(int isProvince) {
		this.isProvince = isProvince;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof also accepts subclasses and rejects null.
		if (!(o instanceof Category)) {
			return false;
		}
		// Only id is compared. Two entries with different _id, name or flags but the same column
		// id are equal, so a local row and a fresh copy match in lists and sets.
		return id == ((Category) o).id;
	}

	@Override
	public int hashCode() {
		// Returns id itself, so equal objects always share a hash.
		return id;
	}
}
