/*
 * Holds one app entry as four strings: id, target link, image link and title. Setters fill them
 * with no checks, and getters return them as stored.
 */
package org.codechimp.apprater.model;

public class Model {
	private String Id;
	private String link;
	private String linkImage;
	private String title;

	public String getId() {
		return Id;
	}

	public String getmLink() {
		return link;
	}

	public String getmLinkImage() {
		return linkImage;
	}

	public String getmTilte() {
		return title;
	}

	public void setId(String id) {
		Id = id;
	}

	public void setmLink(String link) {
		this.link = link;
	}

	public void setmLinkImage(String linkimage) {
		this.linkImage = linkimage;
	}

	public void setmTilte(String title) {
		this.title = title;
	}
}
