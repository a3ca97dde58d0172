/*
 * Carries one practice paper's subcategory id, name, set id, status and type as Strings, through
 * plain getters and setters.
 */
package pojo;

import java.io.Serializable;

/**
 * Implementing Serializable lets the whole object be written and read back with Java
 * serialization, since every field is a String.
 */
public class Practice_Inner_Var implements Serializable{
	String ExamSubCatID,PaperName,PaperSetID,Status,Type;

	public String getExamSubCatID() {
		return ExamSubCatID;
	}

	public String getPaperName() {
		return PaperName;
	}

	public String getPaperSetID() {
		return PaperSetID;
	}

	public String getStatus() {
		return Status;
	}

	public String getType() {
		return Type;
	}

	public void setExamSubCatID(String examSubCatID) {
		ExamSubCatID = examSubCatID;
	}

	public void setPaperName(String paperName) {
		PaperName = paperName;
	}

	public void setPaperSetID(String paperSetID) {
		PaperSetID = paperSetID;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public void setType(String type) {
		Type = type;
	}
}
