package com.brilevio.andorid.catprep;

// SKELETON: to be written
public class NewsItem {
	public void setHeadline(String s) {}
	public void setReporterName(String s) {}
	public void setDate(String s) {}
	public void setUrl(String s) {}
}
