/*
 * Plain holder with a getter and setter per field; setters store what they are given, null
 * included, with no checks.
 */
package pojo;

/**
 * Holds header, child and sub_id as Strings. A field never set reads as null.
 */
public class PracticeSet {
	String header, child,sub_id;

	public void setHeader(String header) {
		this.header = header;
	}

	public void setChild(String child) {
		this.child = child;
	}

	public void setSub_id(String sub_id) {
		this.sub_id = sub_id;
	}

	public String getHeader() {
		return header;
	}

	public String getChild() {
		return child;
	}

	public String getSub_id() {
		return sub_id;
	}

}
