package com.rendaro.nethospital.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A whole day's health log as one object (the all-in-one day screen): the day's rows of each metric,
 * each row one of the inner classes, which have the fields of the matching Write* row.
 */
public class WriteLog {
	private List<BloodPressure> bp = new ArrayList<>();
	private List<HeartRate> hr = new ArrayList<>();
	private List<BloodGlucose> bg = new ArrayList<>();
	private List<BodyTemperature> bt = new ArrayList<>();
	private List<BodyWeight> bw = new ArrayList<>();
	private List<Sleeping> slp = new ArrayList<>();
	private List<Note> note = new ArrayList<>();

	public List<BloodPressure> getBp() {
		return bp;
	}

	public List<HeartRate> getHr() {
		return hr;
	}

	public List<BloodGlucose> getBg() {
		return bg;
	}

	public void setBg(List<BloodGlucose> bg) {
		this.bg = bg;
	}

	public List<BodyTemperature> getBt() {
		return bt;
	}

	public List<BodyWeight> getBw() {
		return bw;
	}

	public List<Sleeping> getSlp() {
		return slp;
	}

	public void setSlp(List<Sleeping> slp) {
		this.slp = slp;
	}

	public List<Note> getNote() {
		return note;
	}

	public void setNote(List<Note> note) {
		this.note = note;
	}

	/** Empties every metric's rows. */
	public void clear() {
		bp.clear();
		hr.clear();
		bg.clear();
		bt.clear();
		bw.clear();
		slp.clear();
		note.clear();
	}

	public class BloodPressure extends WriteBloodPressure {
	}

	public class HeartRate extends WriteHeartRate {
	}

	public class BloodGlucose extends WriteBloodGlucose {
	}

	public class BodyTemperature extends WriteBodyTemperature {
	}

	public class BodyWeight extends WriteWeight {
	}

	public class Sleeping extends WriteSleep {
	}

	public class Note extends WriteNote {
	}
}
