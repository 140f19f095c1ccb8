package com.calbevex.QQVoice.data.bean;

/**
 * One ware (package) the service sells. Every field is kept as the service's text.
 */
public class Combo {
	private String id;
	private String name;
	private String descript;
	private String imgUrl;
	private String fee;
	private String typeId;
	private String threshold;
	private String periodday;

	/** A ware needs an id, a name and a fee to be offered. */
	public boolean isValid() {
		return notEmpty(id) && notEmpty(name) && notEmpty(fee);
	}

	private static boolean notEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setThreshold(String threshold) {
		this.threshold = threshold;
	}

	public void setPeriodday(String periodday) {
		this.periodday = periodday;
	}
}
