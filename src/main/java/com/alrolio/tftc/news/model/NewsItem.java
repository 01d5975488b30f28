/*
 * Holds one news entry for the list, with its id, title, picture, time, like count and
 * description, plus two mutable flags. The disabled flag blocks liking, and the liked flag marks a
 * like that has been sent. Only the count and both flags can change after construction.
 */
package com.alrolio.tftc.news.model;

public class NewsItem {
	
	private int id;
	
	private String title;
	
	private String picture;
	
	private String time;
	
	private int zanCount;
	
	private boolean disabled = false;
	
	private boolean liked = false;
	
	private String description;
	
	/**
	 * The liked flag is not a constructor argument; every new item starts unliked, and only
	 * setLiked changes it.
	 */
	public NewsItem(int id, String title, String picture, String time, int zanCount, boolean disabled, String description) {
		this.id = id;
		this.title = title;
		this.picture = picture;
		this.time = time;
		this.zanCount = zanCount;
		this.disabled = disabled;
		this.description = description;
		this.liked = false;
	}

	/**
	 * 设置点赞数
	 * @param zanCount
	 */
	public void setZanCount(int zanCount) {
		this.zanCount = zanCount;
	}
	
	public void setLiked(boolean liked) {
		this.liked = liked;
	}
	
	public boolean isLiked() {
		return this.liked;
	}
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * 设置是否禁用点赞
	 * @param disabled
	 */
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	
	public boolean isDisabled() {
		return disabled;
	}

	public int getZanCount() {
		return zanCount;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPicture() {
		return picture;
	}

	public String getTime() {
		return time;
	}

}
