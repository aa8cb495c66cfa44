package com.rendaro.nethospital.data;

/**
 * The text of a day's health note.
 */
public class WriteNote {
	private String note;

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
