/*
 * Holds the three display strings for one history row, filled in by the history list builder.
 */
package com.peldara.player;

public class HistoryItem {

	private String firstActionName = null;
	/**
	 * Null when the entry has no second action.
	 */
	private String secondActionName = null;
	private String historyPosition = null; 

	public String getFirstActionName() {
		return firstActionName;
	}

	public void setFirstActionName(String firstActionName) {
		this.firstActionName = firstActionName;
	}

	public String getHistoryPosition() {
		return historyPosition;
	}

	public void setHistoryPosition(String historyPosition) {
		this.historyPosition = historyPosition;
	}

	public String getSecondActionName() {
		return secondActionName;
	}

	public void setSecondActionName(String secondActionName) {
		this.secondActionName = secondActionName;
	}

}
