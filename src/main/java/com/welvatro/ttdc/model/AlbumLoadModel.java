/*
 * Plain mutable holder with a no-argument constructor and setters, filled field by field rather
 * than parsed from JSON like the other models.
 */
package com.welvatro.ttdc.model;

import java.io.Serializable;

/**
 * One picture of the album being edited: id null means a local file not yet uploaded, url is its
 * path or small image URL, bigUrl the big image URL. Lists of it travel in Bundles, hence
 * Serializable.
 */
public class AlbumLoadModel implements Serializable {
	/**
	 * A fixed serial version lets serialized instances read back after the class is rebuilt, as
	 * long as its fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String url;
	private String bigUrl;

	public AlbumLoadModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBigUrl() {
		return bigUrl;
	}

	public void setBigUrl(String bigUrl) {
		this.bigUrl = bigUrl;
	}
}
