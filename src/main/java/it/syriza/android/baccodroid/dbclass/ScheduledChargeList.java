/*
 * Holds one scheduled charge-list entry: a record ID, two short codes, and a start and an end each
 * stored as separate day, hour and minute integers. The setters store values as given, with no
 * range check and no check that the end comes after the start. Instances are built either empty
 * and filled through setters, or all at once with the nine-argument constructor.
 */
package it.syriza.android.baccodroid.dbclass;

public class ScheduledChargeList {

	private int ID;
	private short ScheduledChargeListCode;
	private short ChargeListCode;
	private int StartingDay;
	private int StartingHour;
	private int StartingMinute;
	private int EndingDay;
	private int EndingHour;
	private int EndingMinute;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public short getScheduledChargeListCode() {
		return ScheduledChargeListCode;
	}

	public void setScheduledChargeListCode(short scheduledChargeListCode) {
		ScheduledChargeListCode = scheduledChargeListCode;
	}

	public short getChargeListCode() {
		return ChargeListCode;
	}

	public void setChargeListCode(short chargeListCode) {
		ChargeListCode = chargeListCode;
	}

	public int getStartingDay() {
		return StartingDay;
	}

	public void setStartingDay(int startingDay) {
		StartingDay = startingDay;
	}

	public int getStartingHour() {
		return StartingHour;
	}

	public void setStartingHour(int startingHour) {
		StartingHour = startingHour;
	}

	public int getStartingMinute() {
		return StartingMinute;
	}

	public void setStartingMinute(int startingMinute) {
		StartingMinute = startingMinute;
	}

	public int getEndingDay() {
		return EndingDay;
	}

	public void setEndingDay(int endingDay) {
		EndingDay = endingDay;
	}

	public int getEndingHour() {
		return EndingHour;
	}

	public void setEndingHour(int endingHour) {
		EndingHour = endingHour;
	}

	public int getEndingMinute() {
		return EndingMinute;
	}

	public void setEndingMinute(int endingMinute) {
		EndingMinute = endingMinute;
	}

	public ScheduledChargeList() {

	}

	/**
	 * Argument order is ID, scheduled code, charge-list code, then start day, hour and minute,
	 * then end day, hour and minute. Both codes are short, so a caller passing an int value, even
	 * a literal, needs an explicit cast.
	 */
	public ScheduledChargeList(int iD, short scheduledChargeListCode,
			short chargeListCode, int startingDay, int startingHour,
			int startingMinute, int endingDay, int endingHour, int endingMinute) {
		setID(iD);
		setScheduledChargeListCode(scheduledChargeListCode);
		setChargeListCode(chargeListCode);
		setStartingDay(startingDay);
		setStartingHour(startingHour);
		setStartingMinute(startingMinute);
		setEndingDay(endingDay);
		setEndingHour(endingHour);
		setEndingMinute(endingMinute);
	}

}
