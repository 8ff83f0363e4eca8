/*
 * Holds one worked shift as loaded from a database row, along with pay figures that are worked out
 * afterwards. The constructor fills only the stored values. Raise bracket, differential hours,
 * wages and holiday extra stay zero until ShiftArrayHelper computes them and sets them through the
 * setters. ShiftArrayHelper sets the raise bracket and differentials first, because its wage
 * calculation reads them.
 */
package lorlelix.andrew.worklog;

class Shift {

    private int shiftId = 0;
    /**
     * Start and end are epoch seconds: ShiftArrayHelper multiplies them by 1000 before giving them
     * to Calendar.
     */
    private long startTime = 0;
    private long endTime = 0;
    private long breakLength = 0;
    private double shiftHours = 0.0;
    private double shiftSales = 0.0;
    private double shiftTips = 0.0;
    /**
     * This field is public as well as readable through getNotes, so callers can change it
     * directly.
     */
    public String notes = "";
    private double overtimeOne = 0.0;
    private double overtimeTwo = 0.0;
    /**
     * Differential hours, rounded to two decimals, during which the shift overlapped a configured
     * differential window.
     */
    private double differentialOne = 0.0;
    private double differentialTwo = 0.0;
    /**
     * Integer flag: only the value 1 marks the shift as a holiday for holiday pay.
     */
    private int isHoliday = 0;
    private double shiftMileage = 0.0;
    private double shiftExpenses = 0.0;
    /**
     * Integer flag: only the value 1 is counted by getTotalPaidShifts.
     */
    private int shiftPaid = 0;
    private double wages = 0.0;
    /**
     * 0 selects the base wage and overtime rates, 1 and 2 select the raise-one and raise-two
     * rates.
     */
    private int raiseBracket = 0;
    private double holidayWages = 0.0;

    /**
     * The computed fields (wages, raise bracket, differentials, holiday wages) are not parameters
     * and keep their zero defaults until set; paidShift is stored as shiftPaid.
     */
    Shift(
        int shiftId,
        long startTime,
        long endTime,
        long breakLength,
        double shiftHours,
        double shiftSales,
        double shiftTips,
        String notes,
        double overtimeOne,
        double overtimeTwo,
        int isHoliday,
        double shiftMileage,
        double shiftExpenses,
        int paidShift)
    {
        this.shiftId = shiftId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.breakLength = breakLength;
        this.shiftHours = shiftHours;
        this.shiftSales = shiftSales;
        this.shiftTips = shiftTips;
        this.notes = notes;
        this.overtimeOne = overtimeOne;
        this.overtimeTwo = overtimeTwo;
        this.isHoliday = isHoliday;
        this.shiftMileage = shiftMileage;
        this.shiftExpenses = shiftExpenses;
        this.shiftPaid = paidShift;
    }

    long getStartTime() {
        return startTime;
    }

    long getEndTime() {
        return endTime;
    }

    public long getBreakLength() {
        return breakLength;
    }

    public double getShiftHours() {
        return shiftHours;
    }

    public double getShiftSales() {
        return shiftSales;
    }

    public double getShiftTips() {
        return shiftTips;
    }

    public String getNotes() {
        return notes;
    }

    public double getOvertimeOne() {
        return overtimeOne;
    }

    public double getOvertimeTwo() {
        return overtimeTwo;
    }

    public int getIsHoliday() {
        return isHoliday;
    }

    public double getShiftMileage() {
        return shiftMileage;
    }

    public double getShiftExpenses() {
        return shiftExpenses;
    }

    public int getShiftPaid() {
        return shiftPaid;
    }

    public double getWages() {
        return wages;
    }

    public void setWages(double wages) {
        this.wages = wages;
    }

    /**
     * Returns only the extra pay above normal wages for a holiday shift, not the total.
     */
    public double getHolidayExtraWages() {
        return holidayWages;
    }

    public void setHolidayWages(double holidayWages) {
        this.holidayWages = holidayWages;
    }

    public int getShiftId() {
        return shiftId;
    }

    public int getRaiseBracket() {
        return raiseBracket;
    }

    public void setRaiseBracket(int raiseBracket) {
        this.raiseBracket = raiseBracket;
    }

    public double getDifferentialOne() {
        return differentialOne;
    }

    public void setDifferentialOne(double differentialOne) {
        this.differentialOne = differentialOne;
    }

    public double getDifferentialTwo() {
        return differentialTwo;
    }

    public void setDifferentialTwo(double differentialTwo) {
        this.differentialTwo = differentialTwo;
    }

}
