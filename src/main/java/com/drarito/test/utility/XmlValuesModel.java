/*
 * Holds one question's values as strings, with defaults for everything the config leaves out. It
 * also holds two answer-state fields that the parser never sets.
 */
package com.drarito.test.utility;

/**
 * One question of a test set's config. Images are file names in the set folder, or "default"
 * where the question has none.
 */
public class XmlValuesModel {
	/**
	 * A question with no mark attribute counts for 1.
	 */
	private String section = "", question = "default", option = "default",
			instruction = "default", answer = "", mark = "1", explanation = "default";
	/**
	 * Not read from the config; both start at "0".
	 */
	private String answergiven = "0", review = "0";

	public String getSection() { return section; }
	public void setSection(String section) { this.section = section; }
	public String getQuestion() { return question; }
	public void setQuestion(String question) { this.question = question; }
	public String getOption() { return option; }
	public void setOption(String option) { this.option = option; }
	public String getInstruction() { return instruction; }
	public void setInstruction(String instruction) { this.instruction = instruction; }
	public String getAnswer() { return answer; }
	public void setAnswer(String answer) { this.answer = answer; }
	public String getMark() { return mark; }
	public void setMark(String mark) { this.mark = mark; }
	public String getExplanation() { return explanation; }
	public void setExplanation(String explanation) { this.explanation = explanation; }
	public String getAnswergiven() { return answergiven; }
	public void setAnswergiven(String answergiven) { this.answergiven = answergiven; }
	public String getReview() { return review; }
	public void setReview(String review) { this.review = review; }
}
