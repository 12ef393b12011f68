package biz.bradavel.air4home.and.model;

import it.app3.android.ut.adapter.AbstractModel;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;

public class TimeSlot extends AbstractModel{

	protected DateTime mStartDate;
	protected DateTime mEndDate;

	private TimeSlot() {}

	/**
	 * Turns each run of set bits into one slot. Bit i is half hour i, the start is the first set
	 * bit and the end is one past the last set bit. For example, bits 16..19 give 08:00 to 10:00.
	 * Slots use today's date in the default zone; a slot ending at midnight ends at tomorrow's 00:00.
	 * A zero mask gives an empty list, as does a full mask (any time), and a null mask throws.
	 */
	public static List<TimeSlot> fromMask(BigInteger timeMask) {
		List<TimeSlot> listTimeSlot = new ArrayList<TimeSlot>();
		/*
		 * Each of the 48 bits of the mask is a half hour of the day, LSB first.
		 */
		long startQI = 0, endQI= 0;
		boolean startSet = true;
		// One step past the last bit closes a run that reaches midnight; the whole day makes no slot.
		for(int i=0; i<=48; i++){
			if(i < 48 && timeMask.testBit( (48-48+i) ) != false){
				/* Track the first and the last set bit of the current slot */
				if(startSet || startQI > i)
					startQI = i;
				startSet = false;
				if(endQI <= i)
					endQI = i +1;					
			}else{
				if(!startSet && endQI - startQI < 48){
					/* We restart searching for a timeslot */
					startSet = true;
					/*
					 * We calculate according to bit set into mask the limits of timeslot
					 */
					// Half-hour index = (HOUR * 2), +1 for the half past
					/* Start date/time */
					DateTime startDate;
					if (startQI%2 == 0)
						startDate = (new DateTime()).withTime(
											(int)startQI/2, 0, 0, 0);
					else // 30' qi_30
						startDate = (new DateTime()).withTime(
											(int)startQI/2, 30, 0, 0);
					/* End date/time */
					DateTime endDate;
					if (endQI == 48)
						endDate = (new DateTime()).withTime(0, 0, 0, 0).plusDays(1);
					else if (endQI%2 == 0)
						endDate = (new DateTime()).withTime(
											(int)endQI/2, 0, 0, 0);
					else // 30' qi_30
						endDate = (new DateTime()).withTime(
											(int)endQI/2, 30, 0, 0);

					/* Create timezone */
					TimeSlot tsToInsert = new TimeSlot(startDate,  endDate);
					listTimeSlot.add(tsToInsert);
					startQI =0;
					endQI = 0;
					startSet = true;
				}
			}
		}
		return listTimeSlot;
	}

	/**
	 * DateTime.equals also compares date and zone, so identical times on different days are
	 * unequal. If obj has a null date, the result is false.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean ret = false;

		if(obj instanceof TimeSlot){
			TimeSlot toCmp = (TimeSlot)obj;
			if(toCmp.getStartDate()!= null && toCmp.getEndDate()!= null){
				if(toCmp.getStartDate().equals(this.getStartDate()) &&
						toCmp.getEndDate().equals(this.getEndDate()))
					ret = true;
			}
		}

		return ret;
	}

	/**
	 * Inverse of fromMask. It sets bits from the start half hour through the half hour before the
	 * end. For example, 08:00 to 10:00 sets bits 16..19. Minutes other than 0 and 30 count as the
	 * earlier half hour.
	 */
	public BigInteger getMask() {
		BigInteger localTimeMask = BigInteger.valueOf(0);

		int startQI_30 = mStartDate.getHourOfDay()*2;
		int startQI_30_m = mStartDate.getMinuteOfHour();
		if (startQI_30_m == 30)	startQI_30++;

		// The end is exclusive, so the last covered half hour starts 30 minutes earlier.
		AbstractDateTime lastHalfHour = mEndDate.minusMinutes(30);
		int endQI_30 = lastHalfHour.getHourOfDay()*2;
		int endQI_30_m = lastHalfHour.getMinuteOfHour();
		if (endQI_30_m == 30)	endQI_30++;

		for (int i = startQI_30; i <= endQI_30 ; i++) {
			localTimeMask = localTimeMask.setBit(i);
		}

		return localTimeMask;
	}

	public TimeSlot(DateTime startDate, DateTime endDate) {
		mStartDate = startDate;
		mEndDate = endDate;
	}

	public DateTime getEndDate() {
		return mEndDate;
	}

	public DateTime getStartDate() {
		return mStartDate;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public void setEndDate(DateTime endDate) {
		mEndDate = endDate;
	}

	public void setStartDate(DateTime startDate) {
		mStartDate = startDate;
	}

	@Override
	public String toString() {
		return "TimeSlot{" +
				"mStartDate=" + mStartDate +
				", mEndDate=" + mEndDate +
				'}';
	}
}
