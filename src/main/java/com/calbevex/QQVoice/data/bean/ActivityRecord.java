/*
 * Plain data holder for one activity entry: an id, a name, a recharge amount and a time, all kept
 * as strings with no parsing or validation.
 */
package com.calbevex.QQVoice.data.bean;

public class ActivityRecord {
    private String id;
    
    private String activityName;
    
    private String telephoneRecharge;
    
    private String activityTime;

    /**
     * The cost argument is stored as telephoneRecharge, so callers pass values in the order id,
     * name, cost, time.
     */
    public ActivityRecord(String id, String activityName, String cost, String activityTime) {
        super();
        this.id = id;
        this.activityName = activityName;
        this.telephoneRecharge = cost;
        this.activityTime = activityTime;
    }
    
    /**
     * Leaves every field null until the setters fill it.
     */
    public ActivityRecord() {
        super();
    }

    @Override
    public String toString() {
        // Renders every field, and a null field prints as the text null.
        return "ActivityRecord [id=" + id + ", activityName=" + activityName + ", telephoneRecharge="
                + telephoneRecharge + ", activityTime=" + activityTime + "]";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getTelephoneRecharge() {
        return telephoneRecharge;
    }

    public void setTelephoneRecharge(String cost) {
        this.telephoneRecharge = cost;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(String activityTime) {
        this.activityTime = activityTime;
    }
}
