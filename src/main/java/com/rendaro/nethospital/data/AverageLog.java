/*
 * Groups one nested holder per metric, each a plain set of strings read through getters. None of
 * the values are parsed here, so callers convert the day and the averages themselves.
 */
package com.rendaro.nethospital.data;

/**
 * A patient's day averages of each health-log metric (the dashboard), and the per-day rows of the
 * charts (day in unix seconds, averages as numeric text).
 */
public class AverageLog {
	/**
	 * The nested types shadow the top-level types of the same names in this file, so bp is
	 * AverageLog.BloodPressure, not the history row.
	 */
	private BloodPressure bp;
	private HeartRate hr;
	private BloodGlucose bg;
	private BodyTemperature bt;
	private BodyWeight bw;
	private Sleeping slp;
	private Note note;

	public BloodPressure getBp() {
		return bp;
	}

	public HeartRate getHr() {
		return hr;
	}

	public BloodGlucose getBg() {
		return bg;
	}

	public BodyTemperature getBt() {
		return bt;
	}

	public BodyWeight getBw() {
		return bw;
	}

	public Sleeping getSlp() {
		return slp;
	}

	public Note getNote() {
		return note;
	}

	/**
	 * Systolic and diastolic averages share one day.
	 */
	public static class BloodPressure {
		private String day, systolicBloodPressureAvg, diastolicBloodPressureAvg;

		public String getDay() {
			return day;
		}

		public String getSystolicBloodPressureAvg() {
			return systolicBloodPressureAvg;
		}

		public String getDiastolicBloodPressureAvg() {
			return diastolicBloodPressureAvg;
		}
	}

	public static class HeartRate {
		private String day, heartRateAvg;

		public String getDay() {
			return day;
		}

		public String getHeartRateAvg() {
			return heartRateAvg;
		}
	}

	/**
	 * Glucose keeps two averages, before and after dinner.
	 */
	public static class BloodGlucose {
		private String day, beforeDinnerBGAvg, afterDinnerBGAvg;

		public String getDay() {
			return day;
		}

		public String getBeforeDinnerBGAvg() {
			return beforeDinnerBGAvg;
		}

		public String getAfterDinnerBGAvg() {
			return afterDinnerBGAvg;
		}
	}

	public static class BodyTemperature {
		private String day, bodyTemperatureAvg;

		public String getDay() {
			return day;
		}

		public String getBodyTemperatureAvg() {
			return bodyTemperatureAvg;
		}
	}

	public static class BodyWeight {
		private String day, bodyWeightAvg;

		public String getDay() {
			return day;
		}

		public String getBodyWeightAvg() {
			return bodyWeightAvg;
		}
	}

	/**
	 * Sleeping holds the duration average only, with no quality average.
	 */
	public static class Sleeping {
		private String day, sleepDurationAvg;

		public String getDay() {
			return day;
		}

		public String getSleepDurationAvg() {
			return sleepDurationAvg;
		}
	}

	/**
	 * Unlike the other holders, the note holder has no day, only the text.
	 */
	public static class Note {
		private String note;

		public String getNote() {
			return note;
		}
	}
}
