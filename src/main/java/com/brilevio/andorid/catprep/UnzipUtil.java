package com.brilevio.andorid.catprep;

// SKELETON: to be written
public class UnzipUtil {
	public UnzipUtil(String zipFile, String location) {}
	public void unzip() {}
}
