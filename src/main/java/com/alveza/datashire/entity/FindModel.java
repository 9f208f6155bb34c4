/*
 * Holds the options of a find request: a text condition, ignore-case and whole-word flags, an
 * integer object type and a PathItem source. It has no logic, so the code that reads it decides
 * how the flags and the object type are applied.
 */
package com.alveza.datashire.entity;

public class FindModel {

	private String condition;

	private boolean ignoreCase;

	private boolean wholeWord;

	private int objectType;

	private PathItem sourceItem;

    /**
     * Leaves condition and sourceItem null, both flags false and objectType 0.
     */
    public FindModel() {
    }

	public FindModel(String condition, boolean ignoreCase, boolean wholeWord, int objectType,
			PathItem sourceItem) {
		this.condition = condition;
		this.ignoreCase = ignoreCase;
		this.wholeWord = wholeWord;
		this.objectType = objectType;
		this.sourceItem = sourceItem;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	public boolean isWholeWord() {
		return wholeWord;
	}

	public void setWholeWord(boolean wholeWord) {
		this.wholeWord = wholeWord;
	}

	public int getObjectType() {
		return objectType;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public PathItem getSourceItem() {
		return sourceItem;
	}

	public void setSourceItem(PathItem sourceItem) {
		this.sourceItem = sourceItem;
	}

}
