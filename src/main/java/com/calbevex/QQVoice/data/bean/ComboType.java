package com.calbevex.QQVoice.data.bean;

/**
 * A group of wares. Two types are equal when their ids are, so a type sent twice replaces the
 * first.
 */
public class ComboType {
	private String id;
	private String name;
	private String descript;
	private String[] rule;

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

	public void setRule(String[] rule) {
		this.rule = rule;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ComboType)) {
			return false;
		}
		String otherId = ((ComboType) o).id;
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
