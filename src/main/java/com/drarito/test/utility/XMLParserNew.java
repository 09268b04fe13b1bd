/*
 * Builds the config model while the SAX parser walks the file. A test element starts a fresh
 * model, and each question element after it appends one question. Only the attributes present are
 * copied.
 */
package com.drarito.test.utility;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a test set's config:
 * &lt;test examinstruction totalquestion examtime negativemarks sections&gt; holding one
 * &lt;question section question option instruction answer mark explanation/&gt; a question.
 * Attributes left out keep the model's defaults.
 */
public class XMLParserNew extends DefaultHandler {

	/**
	 * Holds the last test element's set; it stays null when the file has none.
	 */
	public XmlValuesModelNew data;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// A parser that is not namespace-aware leaves localName empty, so the qualified name is
		// used instead.
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("test")) {
			// A second test element would replace the model and drop the questions read so far.
			data = new XmlValuesModelNew();
			String v;
			if ((v = attributes.getValue("examinstruction")) != null) data.setExaminstruction(v);
			if ((v = attributes.getValue("totalquestion")) != null) data.setTotalquestion(v);
			if ((v = attributes.getValue("examtime")) != null) data.setExamtime(v);
			if ((v = attributes.getValue("negativemarks")) != null) data.setNegativemarks(v);
			if ((v = attributes.getValue("sections")) != null) data.setSections(v);
		} else if (name.equals("question") && data != null) {
			XmlValuesModel q = new XmlValuesModel();
			String v;
			if ((v = attributes.getValue("section")) != null) q.setSection(v);
			if ((v = attributes.getValue("question")) != null) q.setQuestion(v);
			if ((v = attributes.getValue("option")) != null) q.setOption(v);
			if ((v = attributes.getValue("instruction")) != null) q.setInstruction(v);
			if ((v = attributes.getValue("answer")) != null) q.setAnswer(v);
			if ((v = attributes.getValue("mark")) != null) q.setMark(v);
			if ((v = attributes.getValue("explanation")) != null) q.setExplanation(v);
			data.getQuestions().add(q);
		}
	}
}
