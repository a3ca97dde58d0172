/*
 * Holds one question's practice-answer data as plain text: the question and its name, the chosen
 * answer and its name, the correct and right answers, a mark, a duration and an id. Values go in
 * through setters and come back unchanged through getters, with no checks or derived values.
 */
package pojo;

public class Answer_Practice_Var {
	/**
	 * All nine fields start as null and stay Strings, so a mark or duration is kept as text and
	 * never parsed.
	 */
	String id, question, ans, crct_ans, duration,right_ans,quest_name,ans_name,mark;
	
	
	public void setQuest_name(String quest_name) {
		this.quest_name = quest_name;
	}


	public void setAns_name(String ans_name) {
		this.ans_name = ans_name;
	}


	public String getQuest_name() {
		return quest_name;
	}


	public String getAns_name() {
		return ans_name;
	}


	public void setId(String id) {
		this.id = id;
	}
	
	public void setMark(String mark) {
		this.mark = mark;
	}



	public String getId() {
		return id;
	}


	public String getMark() {
		return mark;
	}


	public void setQuestion(String question) {
		this.question = question;
	}

	public void setAns(String ans) {
		this.ans = ans;
	}

	public void setCrct_ans(String crct_ans) {
		this.crct_ans = crct_ans;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	
	
	public void setRight_ans(String right_ans) {
		this.right_ans = right_ans;
	}

	public String getQuestion() {
		return question;
	}

	public String getAns() {
		return ans;
	}

	public String getCrct_ans() {
		return crct_ans;
	}

	public String getDuration() {
		return duration;
	}

	

	public String getRight_ans() {
		return right_ans;
	}

	
	

}
