package com.dorletra.childsplayel.data.api.model;

/**
 * 
 * Model class demonstrating nav drawer menu item properties
 *
 */
public class MenuItem {
	
	public final String icon;
	public final String text;
	public final String color;
	public final String url;
	public int notifications;

	
	/**
	 * 
	 * @param icon - the logical or FontAwesome prefixed icon name
	 * @param text - text or label displayed to user
	 * @param color - any color string recognised by Color.parseColor(color)
	 * @param url
	 */
	public MenuItem(String icon, String text, String color, String url) {
		this.icon = icon;
		this.text = text;
		this.color = color;
		this.url = url;
	}
	
	/**
	 * Matches by substring containment, not equality, so it is not symmetric. Anything that is not
	 * a MenuItem, null included, is not equal. hashCode is not overridden.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof MenuItem)) {
			return false;
		}
		MenuItem that = (MenuItem) other;
		// A null field on either item throws NullPointerException here.
		if(this.text.contains(that.text) &&
			this.icon.contains(that.icon) &&
			this.color.contains(that.color) &&
			this.url.contains(that.url)) {
			return true;
		}
		return false;
	}

}
