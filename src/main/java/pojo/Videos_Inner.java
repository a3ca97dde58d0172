/*
 * Holds one entry's subcategory, file name and sequence number as Strings, with plain getters and
 * setters and no checks.
 */
package pojo;

public class Videos_Inner {
	String SubCategory, FileName, LMSeqNo;

	public String getSubCategory() {
		return SubCategory;
	}

	public void setSubCategory(String subCategory) {
		SubCategory = subCategory;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public String getLMSeqNo() {
		return LMSeqNo;
	}

	public void setLMSeqNo(String lMSeqNo) {
		LMSeqNo = lMSeqNo;
	}

}
