/*
 * Holds the set-wide values and the question list filled by XMLParserNew. Every value is kept as
 * the string from the file.
 */
package com.drarito.test.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * A whole test set's config: exam time in minutes, negative marking in percent and sections as
 * "start-name,start-name" with 1-based start question numbers.
 */
public class XmlValuesModelNew {
	/**
	 * Written as in the file, sections "1-Physics,26-Chemistry" put questions 1 to 25 in Physics
	 * and 26 onward in Chemistry.
	 */
	private String examinstruction = "default", totalquestion = "0", examtime = "0",
			negativemarks = "0", sections = "";
	/**
	 * Returned as is by getQuestions, which is how the parser adds to it.
	 */
	private final List<XmlValuesModel> questions = new ArrayList<XmlValuesModel>();

	public String getExaminstruction() { return examinstruction; }
	public void setExaminstruction(String examinstruction) { this.examinstruction = examinstruction; }
	public String getTotalquestion() { return totalquestion; }
	public void setTotalquestion(String totalquestion) { this.totalquestion = totalquestion; }
	public String getExamtime() { return examtime; }
	public void setExamtime(String examtime) { this.examtime = examtime; }
	public String getNegativemarks() { return negativemarks; }
	public void setNegativemarks(String negativemarks) { this.negativemarks = negativemarks; }
	public String getSections() { return sections; }
	public void setSections(String sections) { this.sections = sections; }
	public List<XmlValuesModel> getQuestions() { return questions; }
}
