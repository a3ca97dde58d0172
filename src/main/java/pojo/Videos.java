/*
 * Pairs a subcategory name with its id, both Strings that are set and read back unchanged.
 */
package pojo;

public class Videos {

	String SubCategory, SubCategoryid;

	public String getSubCategoryid() {
		return SubCategoryid;
	}

	public void setSubCategoryid(String subCategoryid) {
		SubCategoryid = subCategoryid;
	}

	public String getSubCategory() {
		return SubCategory;
	}

	public void setSubCategory(String subCategory) {
		SubCategory = subCategory;
	}

}
