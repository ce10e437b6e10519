/*
 * Plain public-field holder for the text, image and link of one card.
 */
package com.cyrotec.app.mass.database.entity;

public class CardViewEntity {

	public String content;
	public String img;
	public String sub_title;
	public String tail;
	public String title;
	public String url;
}
