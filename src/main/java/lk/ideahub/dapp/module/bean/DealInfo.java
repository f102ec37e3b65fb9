/*
 * Plain mutable holder for one deal's display data: name, category, code, date, description,
 * title, location, image URL and a list of ids.
 */
package lk.ideahub.dapp.module.bean;

import java.util.ArrayList;

public class DealInfo {
	private String name;
	private String category;
	private String code;
	/**
	 * The date is stored as text; no format is parsed or checked.
	 */
	private String date;
	private String description;
	private ArrayList<Long> ids;
	private String imageUrl;
	private String title;
	private String location;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getIds.
	 */
	public void setIds(ArrayList<Long> ids) {
		this.ids = ids;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}	

	/**
	 * Returns the stored list itself, not a copy; it is null until setIds is called.
	 */
	public ArrayList<Long> getIds() {
		return ids;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;

	}

	public String getImageUrl() {
		return imageUrl;
	}

}
