/*
 * Computes overtime hours for a job over a date range by cutting the range into pay periods and
 * comparing each period's summed hours against a limit. getHours reads the job's pay and overtime
 * settings and picks a splitter (checkOtDay, checkOtMonth or checkOtSplit) from the display mode,
 * pay mode and overtime mode. Each splitter hands its periods to otCheck, which sums database
 * hours and adds the excess into instance fields split by overtime tier and raise bracket. Those
 * fields hold only the breakdown of the latest getHours call, and the constructor must run first
 * to load the raise dates that otCheck reads.
 */
package lorlelix.andrew.worklog;

import android.content.SharedPreferences;

import java.util.Calendar;

class OverTime
{
	/**
	 * Static, so every instance shares one adapter and each constructor call replaces it for all
	 * of them.
	 */
	static DBAdapter db;
	/**
	 * Second-tier overtime hours summed over all periods; reset by getHours and read after it
	 * returns, since the return value holds every hour above the first limit.
	 */
	double overtimeTwoTotal = 0;
	private float overtimeTwoPeriod = 0;
	private boolean overtimeTwoEnable = false;

	// Raises
	private boolean raiseOneEnabled = false;
	private long raiseOneDate= 0;
	private boolean raiseTwoEnabled= false;
	private long raiseTwoDate = 0;
	/**
	 * Overtime breakdown by tier and raise filled in by otCheck; second-tier hours are taken back
	 * out of the first-tier buckets, and hours in bracket 0 (before any raise) go into no bucket.
	 */
	float otOneRaiseOneHours= 0, otOneRaiseTwoHours= 0, otTwoRaiseOneHours= 0, otTwoRaiseTwoHours=0;

	private SharedPreferences jobPrefs;

	OverTime(DBAdapter dbtemp, SharedPreferences jobPrefs) {
		db = dbtemp;
		this.jobPrefs = jobPrefs;

		// make sure raises are enabled and only go further if they are
		raiseOneEnabled = SettingsHelper.isRaiseOneEnabled(jobPrefs);
		if (raiseOneEnabled) {
			// The stored setting is in seconds, so it is multiplied by 1000 to compare with
			// Calendar milliseconds; raise two is read only when raise one is on and otherwise
			// stays disabled.
			raiseOneDate = SettingsHelper.getRaiseOneTime(jobPrefs) * 1000L;

			if (SettingsHelper.isRaiseTwoEnabled(jobPrefs)) {
				raiseTwoEnabled = true;
				raiseTwoDate = SettingsHelper.getRaiseTwoTime(jobPrefs) * 1000L;
			}
		}
	}


	/**
	 * Returns first-tier overtime hours, or 0 for an unknown displayMode; mode 0 ignores startCal
	 * and endCal and spans the whole database instead. payMode picks the period shape (0 weeks of
	 * payLength, 1 months, 2 days, 3 semi-monthly), and overtime_mode 2 overrides it with 7-day
	 * periods.
	 */
	float getHours(Calendar startCal, Calendar endCal, int displayMode){
		otOneRaiseOneHours= 0;
		otOneRaiseTwoHours= 0;
		otTwoRaiseOneHours= 0;
		otTwoRaiseTwoHours = 0;

		double overtimeTotal = 0;
		int payMode = jobPrefs.getInt("payMode", 0);
		int payLength = jobPrefs.getInt("payLength", 0);
		long payStart = jobPrefs.getLong("payStart", 0);
		float overtimePeriod = jobPrefs.getFloat("overtime_period", 1.0f);
		int firstDay = jobPrefs.getInt("first_day_pref", 0);
		// Calendar numbers weekdays from SUNDAY = 1, so a stored 0 maps to Sunday.
		firstDay++;
		int overtimeMode = jobPrefs.getInt("overtime_mode", 0);
		if (jobPrefs.getBoolean("overtime_two_enable", false)) {
			overtimeTwoEnable = true;
			overtimeTwoPeriod = jobPrefs.getFloat("overtime_two_period", 0);
			overtimeTwoTotal = 0;
		} else {
			overtimeTwoEnable = false;
			overtimeTwoPeriod = 0;
			overtimeTwoTotal = 0;
		}
		Calendar payPeriodCalStart,payPeriodCalEnd;
		payPeriodCalStart = Calendar.getInstance();
		payPeriodCalEnd = Calendar.getInstance();
		// payStart is in seconds, and when it is unset the anchor stays at the current time;
		// either way the anchor moves to 00:00 and the end to 23:59, while seconds and
		// milliseconds keep their current values.
		if (payStart != 0)
			payPeriodCalStart.setTimeInMillis(payStart * 1000);
		payPeriodCalStart.set(Calendar.HOUR_OF_DAY,
				payPeriodCalStart.getMinimum(Calendar.HOUR_OF_DAY));
		payPeriodCalEnd.set(Calendar.HOUR_OF_DAY,
				payPeriodCalEnd.getMaximum(Calendar.HOUR_OF_DAY));
		payPeriodCalStart.set(Calendar.MINUTE,
				payPeriodCalStart.getMinimum(Calendar.MINUTE));
		payPeriodCalEnd.set(Calendar.MINUTE,
				payPeriodCalEnd.getMaximum(Calendar.MINUTE));

		switch (displayMode) {
			case 0:
				Calendar earliestCal = Calendar.getInstance();
				// The earliest and latest stored times are in seconds; the range is widened by 100
				// ms on each side.
				earliestCal.setTimeInMillis(db.getEarliest() * 1000 - 100);
				Calendar latestCal = Calendar.getInstance();
				latestCal.setTimeInMillis(db.getLatest() * 1000 + 100);
				if (overtimeMode == 2) {
					// Moves the anchor to the chosen first weekday within its current week, so
					// each 7-day period begins on that day.
					payPeriodCalStart.set(Calendar.DAY_OF_WEEK, firstDay);
					overtimeTotal = checkOtDay(earliestCal, latestCal, payPeriodCalStart,
							payPeriodCalEnd, overtimePeriod, 7);
				} else if (payMode == 1) {
					overtimeTotal = checkOtMonth(earliestCal, latestCal, payPeriodCalStart,
							payPeriodCalEnd, overtimePeriod, payLength);
				} else if (payMode == 0) {
					// payLength counts weeks here, so a setting of 2 becomes a 14-day period for
					// checkOtDay.
					payLength = payLength * 7;
					overtimeTotal = checkOtDay(earliestCal, latestCal, payPeriodCalStart,
							payPeriodCalEnd, overtimePeriod, payLength);
				} else if (payMode == 2) {
					overtimeTotal = checkOtDay(earliestCal, latestCal, payPeriodCalStart,
							payPeriodCalEnd, overtimePeriod, payLength);
				} else if (payMode == 3) {
					overtimeTotal = checkOtSplit(earliestCal, latestCal, overtimePeriod);
				}
				break;
			case 1:
				if (overtimeMode == 2) {
					payPeriodCalStart.set(Calendar.DAY_OF_WEEK, firstDay);
					overtimeTotal = checkOtDay(startCal, endCal, payPeriodCalStart, payPeriodCalEnd,
							overtimePeriod, 7);
				} else {
					overtimeTotal = otCheck(startCal, endCal, overtimePeriod);
				}
				break;
			case 2:
				if (overtimeMode == 2) {
					// Periods begin at startCal; a copy is the anchor, so checkOtDay leaves the
					// caller's startCal alone.
					payPeriodCalStart.setTimeInMillis(startCal.getTimeInMillis());
					overtimeTotal = checkOtDay(startCal, endCal, payPeriodCalStart, payPeriodCalEnd,
							overtimePeriod, 7);
				} else if (payMode == 1) {
					overtimeTotal = checkOtMonth(startCal, endCal, payPeriodCalStart,
							payPeriodCalEnd, overtimePeriod, payLength);
				} else if (payMode == 0) {
					payLength = payLength * 7;
					overtimeTotal = checkOtDay(startCal, endCal, payPeriodCalStart, payPeriodCalEnd,
							overtimePeriod, payLength);
				} else if (payMode == 2) {
					overtimeTotal = checkOtDay(startCal, endCal, payPeriodCalStart, payPeriodCalEnd,
							overtimePeriod, payLength);
				} else if (payMode == 3) {
					overtimeTotal = checkOtSplit(startCal, endCal, overtimePeriod);
				}
				break;
			case 3:
				if (overtimeMode == 2) {
					payPeriodCalStart.set(Calendar.DAY_OF_WEEK, firstDay);
					overtimeTotal = checkOtDay(startCal, endCal, payPeriodCalStart, payPeriodCalEnd,
							overtimePeriod, 7);
				} else if (payMode == 1) {
					// In this mode, monthly pay checks the whole range as one period instead of
					// splitting it by month.
					overtimeTotal = otCheck(startCal, endCal, overtimePeriod);
				} else if (payMode == 0) {
					payLength = payLength * 7;
					overtimeTotal = checkOtDay(startCal, endCal, payPeriodCalStart, payPeriodCalEnd,
							overtimePeriod, payLength);
				} else if (payMode == 2) {
					overtimeTotal = checkOtDay(startCal, endCal, payPeriodCalStart, payPeriodCalEnd,
							overtimePeriod, payLength);
				} else if (payMode == 3) {
					overtimeTotal = checkOtSplit(startCal, endCal, overtimePeriod);
				}
				break;
			case 4:
				if (overtimeMode == 2) {
					payPeriodCalStart.set(Calendar.DAY_OF_WEEK, firstDay);
					overtimeTotal = checkOtDay(startCal, endCal, payPeriodCalStart, payPeriodCalEnd,
							overtimePeriod, 7);
				} else if (payMode == 1) {
					overtimeTotal = checkOtMonth(startCal, endCal, payPeriodCalStart,
							payPeriodCalEnd, overtimePeriod, payLength);
				} else if (payMode == 0) {
					payLength = payLength * 7;
					overtimeTotal = checkOtDay(startCal, endCal, payPeriodCalStart, payPeriodCalEnd,
							overtimePeriod, payLength);
				} else if (payMode == 2) {
					overtimeTotal = checkOtDay(startCal, endCal, payPeriodCalStart, payPeriodCalEnd,
							overtimePeriod, payLength);
				} else if (payMode == 3) {
					overtimeTotal = checkOtSplit(startCal, endCal, overtimePeriod);
				}
				break;
			default:
				break;
		}
		return (float) overtimeTotal;
	}

	// Overtime for semi-monthly pay periods (1st-15th and 16th-end of month)
	private double checkOtSplit(Calendar startCal, Calendar endCal, float overtimePeriod){
		double overtimeTotal = 0;
		Calendar payStart, payEnd;
		payStart = Calendar.getInstance();
		payEnd = Calendar.getInstance();
		// Both cursors start on startCal's day, so the first period is partial; for startCal Jan
		// 10 and endCal Jan 20, otCheck covers Jan 10–15, the loop stops with payStart at Jan 16,
		// and the final call covers Jan 16–20.
		payStart.setTimeInMillis(startCal.getTimeInMillis());
		payEnd.setTimeInMillis(startCal.getTimeInMillis());
		payStart.set(Calendar.HOUR_OF_DAY,
				payStart.getMinimum(Calendar.HOUR_OF_DAY));
		payEnd.set(Calendar.HOUR_OF_DAY,
				payEnd.getMaximum(Calendar.HOUR_OF_DAY));
		payStart.set(Calendar.MINUTE,
				payStart.getMinimum(Calendar.MINUTE));
		payEnd.set(Calendar.MINUTE,
				payEnd.getMaximum(Calendar.MINUTE));

		while (payEnd.getTimeInMillis()<endCal.getTimeInMillis()) {
			if (payStart.get(Calendar.DAY_OF_MONTH)>=1 && payStart.get(Calendar.DAY_OF_MONTH)<=15) {
				payEnd.set(Calendar.DAY_OF_MONTH, 15);
				overtimeTotal += otCheck(payStart, payEnd, overtimePeriod);
				payStart.set(Calendar.DAY_OF_MONTH, 16);
				payEnd.set(Calendar.DAY_OF_MONTH, payEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
			} else {
				payEnd.set(Calendar.DAY_OF_MONTH, payEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
				overtimeTotal += otCheck(payStart, payEnd, overtimePeriod);
				payStart.set(Calendar.MONTH, payStart.get(Calendar.MONTH)+1);
				payEnd.set(Calendar.MONTH, payEnd.get(Calendar.MONTH)+1);
				payStart.set(Calendar.DAY_OF_MONTH, 1);
				payEnd.set(Calendar.DAY_OF_MONTH, 15);
			}
		}
		// The period that holds endCal is checked only up to endCal.
		overtimeTotal += otCheck( payStart, endCal, overtimePeriod);
		return overtimeTotal;
	}

	/**
	 * Splits the range into periods of payLength months aligned to the anchor, treating a length
	 * of 0 as 2. For payLength 1, anchor Mar 15 and startCal Feb 20, the anchor steps back to Feb
	 * 15, the end becomes Mar 14 23:59, and the first check covers Feb 20 to Mar 14.
	 */
	private double checkOtMonth(Calendar startCal, Calendar endCal, Calendar payPeriodCalStart,
								Calendar payPeriodCalEnd, float overtimePeriod, int payLength) {
		double overtimeTotal = 0;
		if (payLength == 0)
			payLength = 2;
		// Steps back whole periods until the anchor is at or before startCal, so an anchor on any
		// date lines the periods up.
		while (payPeriodCalStart.getTimeInMillis() > startCal.getTimeInMillis()) {
			payPeriodCalStart.set(Calendar.MONTH, payPeriodCalStart.get(Calendar.MONTH) - payLength);
		}
		payPeriodCalEnd.setTimeInMillis(payPeriodCalStart.getTimeInMillis());
		payPeriodCalEnd.set(Calendar.HOUR_OF_DAY,
				payPeriodCalEnd.getMaximum(Calendar.HOUR_OF_DAY));
		payPeriodCalEnd.set(Calendar.MINUTE,
				payPeriodCalEnd.getMaximum(Calendar.MINUTE));
		payPeriodCalEnd.set(Calendar.MONTH, payPeriodCalStart.get(Calendar.MONTH) + payLength);
		payPeriodCalEnd.set(Calendar.DAY_OF_YEAR, payPeriodCalEnd.get(Calendar.DAY_OF_YEAR) - 1);

		while (payPeriodCalEnd.getTimeInMillis() < startCal.getTimeInMillis()) {
			payPeriodCalStart.set(Calendar.MONTH, payPeriodCalStart.get(Calendar.MONTH) + payLength);
			// Each end is the day before the next start, since months differ in length.
			payPeriodCalEnd.set(payPeriodCalStart.get(Calendar.YEAR),
					payPeriodCalStart.get(Calendar.MONTH) + payLength,
					payPeriodCalStart.get(Calendar.DAY_OF_MONTH) - 1);
		}
		overtimeTotal += otCheck(startCal, payPeriodCalEnd, overtimePeriod);
		while (payPeriodCalEnd.getTimeInMillis() < endCal.getTimeInMillis()) {
			payPeriodCalStart.set(Calendar.MONTH, payPeriodCalStart.get(Calendar.MONTH) + payLength);
			payPeriodCalEnd.set(payPeriodCalStart.get(Calendar.YEAR),
					payPeriodCalStart.get(Calendar.MONTH) + payLength,
					payPeriodCalStart.get(Calendar.DAY_OF_MONTH) - 1);
			// Only periods that end before endCal are checked here; the one containing endCal is
			// checked after the loop and cut off at endCal.
			if (payPeriodCalEnd.getTimeInMillis() < endCal.getTimeInMillis()) {
				overtimeTotal += otCheck(payPeriodCalStart, payPeriodCalEnd, overtimePeriod);
			}
		}

		// As in checkOtDay, a range inside a single period is not counted twice.
		if (payPeriodCalStart.getTimeInMillis() > startCal.getTimeInMillis()) {
			overtimeTotal += otCheck(payPeriodCalStart, endCal, overtimePeriod);
		}
		return overtimeTotal;
	}

	/**
	 * Uses the same scheme as checkOtMonth, with periods of payPeriod days and 0 treated as 2;
	 * DAY_OF_YEAR arithmetic relies on the lenient Calendar rolling overflow into the adjacent
	 * year. For payPeriod 14, anchor Jun 1 and startCal May 20, the anchor steps back to May 18
	 * and the first check covers May 20 to May 31 23:59.
	 */
	private double checkOtDay(Calendar startCal, Calendar endCal, Calendar payPeriodCalStart,
							  Calendar payPeriodCalEnd, float overtimePeriod, int payPeriod) {
		double overtimeTotal = 0;
		if (payPeriod == 0)
			payPeriod = 2;
		while (payPeriodCalStart.getTimeInMillis() > startCal.getTimeInMillis()) {
			payPeriodCalStart.set(Calendar.DAY_OF_YEAR,
					payPeriodCalStart.get(Calendar.DAY_OF_YEAR) - payPeriod);
		}
		payPeriodCalEnd.setTimeInMillis(payPeriodCalStart.getTimeInMillis());
		payPeriodCalEnd.set(Calendar.HOUR_OF_DAY,
				payPeriodCalEnd.getMaximum(Calendar.HOUR_OF_DAY));
		payPeriodCalEnd.set(Calendar.MINUTE, payPeriodCalEnd.getMaximum(Calendar.MINUTE));
		// The end falls payPeriod - 1 days after the start at 23:59, so consecutive periods meet
		// without overlapping.
		payPeriodCalEnd.set(Calendar.DAY_OF_YEAR, payPeriodCalStart.get(Calendar.DAY_OF_YEAR) + (payPeriod - 1));

		// When the anchor already lay well before startCal, this advances both bounds to the
		// period that contains startCal.
		while (payPeriodCalEnd.getTimeInMillis() < startCal.getTimeInMillis()) {
			payPeriodCalStart.set(Calendar.DAY_OF_YEAR,
					payPeriodCalStart.get(Calendar.DAY_OF_YEAR) + payPeriod);
			payPeriodCalEnd.set(Calendar.DAY_OF_YEAR,
					payPeriodCalEnd.get(Calendar.DAY_OF_YEAR) + payPeriod);
		}
		overtimeTotal += otCheck(startCal, payPeriodCalEnd, overtimePeriod);
		while (payPeriodCalEnd.getTimeInMillis() < endCal.getTimeInMillis()) {
			payPeriodCalStart.set(Calendar.DAY_OF_YEAR,
					payPeriodCalStart.get(Calendar.DAY_OF_YEAR) + payPeriod);
			payPeriodCalEnd.set(Calendar.DAY_OF_YEAR,
					payPeriodCalEnd.get(Calendar.DAY_OF_YEAR) + payPeriod);
			if (payPeriodCalEnd.getTimeInMillis() < endCal.getTimeInMillis()) {
				overtimeTotal += otCheck(payPeriodCalStart, payPeriodCalEnd, overtimePeriod);
			}
		}

		if (payPeriodCalStart.getTimeInMillis() > startCal.getTimeInMillis()) {
			overtimeTotal += otCheck(payPeriodCalStart, endCal, overtimePeriod);
		}
		return overtimeTotal;
	}

	/**
	 * Sums the hours stored between the two times, converted to seconds, and returns the part
	 * above overtimeLimit, or 0. For a limit of 40, a second limit of 60 and 65 hours in bracket
	 * 1, it returns 25, adds 5 to overtimeTwoTotal and otTwoRaiseOneHours, and raises
	 * otOneRaiseOneHours by 20.
	 */
	private double otCheck(Calendar startCal, Calendar endCal,
						   float overtimeLimit) {

		double otHours = 0;
		double hoursWorked = 0;
		int raiseBracket = 0;

		// if raises are enabled,
		// check to see if it falls into a bracket
		if (raiseOneEnabled && startCal.getTimeInMillis()>raiseOneDate)
		{
			// default raiseBracket is 0
			raiseBracket = 1;

			// The bracket depends only on the period's start, so a period that crosses a raise
			// date is counted entirely in the bracket of its start.
			if (raiseTwoEnabled && startCal.getTimeInMillis()>raiseTwoDate) {
				raiseBracket = 2;
			}
		}

		hoursWorked = db.getSumOfRange("hours",
				(startCal.getTimeInMillis() / 1000),
				(endCal.getTimeInMillis() / 1000));

		// if the hours worked is greater than the limit,
		// adjust otHours to the correct number
		if ((hoursWorked - overtimeLimit) > 0) {
			otHours = (float) (hoursWorked - overtimeLimit);
			// if above test assign hours to the proper details
			if (raiseBracket == 1) {
				otOneRaiseOneHours = (float)(otOneRaiseOneHours + otHours);
			} else if (raiseBracket==2) {
					otOneRaiseTwoHours = (float)(otOneRaiseTwoHours + otHours);
			}


			// if overtimeTwo is enabled
			if (overtimeTwoEnable) {
				// get the hours in overTimeTwo
				double otTwoHours = hoursWorked - overtimeTwoPeriod;
				// Second-tier hours were already added as first-tier hours, so they are moved out
				// of the first-tier bucket to keep the buckets separate.
				if (otTwoHours > 0) {
					overtimeTwoTotal += otTwoHours;
					// if above test assign hours to the proper details
					if (raiseBracket == 1) {
						otTwoRaiseOneHours = (float)(otTwoRaiseOneHours
								+ otTwoHours);
						otOneRaiseOneHours = (float)(otOneRaiseOneHours
								- otTwoHours);
					} else if (raiseBracket==2) {
							otTwoRaiseTwoHours = (float)(otTwoRaiseTwoHours
									+ otTwoHours);
							otOneRaiseTwoHours = (float)(otOneRaiseTwoHours
									- otTwoHours);
					}
				}
			}
		}
		return otHours;
	}

}
