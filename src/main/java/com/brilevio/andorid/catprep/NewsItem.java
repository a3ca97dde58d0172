/*
 * Plain mutable holder of four strings, with getters and setters. Every field starts null, and
 * nothing is checked or copied. The field names describe news, but Badge stores other data in
 * them, so the type's own mapping, not the names, tells what each holds.
 */
package com.brilevio.andorid.catprep;

/**
 * One row of a list. Badge fills it with a badge: headline = name, reporter name = description,
 * date = badge id, url = image URL.
 */
public class NewsItem {

	private String headline;
	private String reporterName;
	private String date;
	private String url;

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getReporterName() {
		return reporterName;
	}

	public void setReporterName(String reporterName) {
		this.reporterName = reporterName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
