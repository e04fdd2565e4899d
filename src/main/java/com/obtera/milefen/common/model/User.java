/*
 * Holds a user's account record: the user id and email, the creation and cycle dates as unparsed
 * strings, a plan id, a monthly cost, a recording quota in seconds, and flags for a DVR plan and a
 * used trial.
 */
package com.obtera.milefen.common.model;

public class User {

    /**
     * Deprecated along with the planType field, which can still be read and set; planId is a
     * separate string that nothing here ties to these constants.
     */
    @Deprecated
    public enum PlanType {
        NO_DVR_PLAN,
        FREE_TRIAL,
        TWENTY_HOUR,
        FORTY_HOUR;
    }

    private String accountCreationDate;
    private String cycleDate;
    private String email;
    private boolean hasDvrPlan;
    /**
     * A double, so the cost is held in binary floating point and some decimal amounts are not
     * exact; 0.1 + 0.2, for instance, gives 0.30000000000000004.
     */
    private double monthlyCost;
    private String planId;
    @Deprecated
    private PlanType planType;
    /**
     * A count of seconds in a long; a 20-hour quota would be 72,000.
     */
    private long recordingQuotaSeconds;
    private boolean trialUsed;
    private String userId;

    public String getAccountCreationDate() {
        return this.accountCreationDate;
    }

    public String getCycleDate() {
        return this.cycleDate;
    }

    public String getEmail() {
        return this.email;
    }

    public double getMonthlyCost() {
        return this.monthlyCost;
    }

    public String getPlanId() {
        return this.planId;
    }

    public PlanType getPlanType() {
        return this.planType;
    }

    public long getRecordingQuotaSeconds() {
        return this.recordingQuotaSeconds;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isHasDvrPlan() {
        return this.hasDvrPlan;
    }

    public boolean isTrialUsed() {
        return this.trialUsed;
    }

    public void setAccountCreationDate(String accountCreationDate) {
        this.accountCreationDate = accountCreationDate;
    }

    public void setCycleDate(String cycleDate) {
        this.cycleDate = cycleDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHasDvrPlan(boolean hasDvrPlan) {
        this.hasDvrPlan = hasDvrPlan;
    }

    public void setMonthlyCost(double monthlyCost) {
        this.monthlyCost = monthlyCost;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setPlanType(PlanType planType) {
        this.planType = planType;
    }

    public void setRecordingQuotaSeconds(long recordingQuotaSeconds) {
        this.recordingQuotaSeconds = recordingQuotaSeconds;
    }

    public void setTrialUsed(boolean trialUsed) {
        this.trialUsed = trialUsed;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
