/*
 * Holder for two int ids, a long creation time and a free-form extra string, with getters, setters
 * and a readable toString.
 */
package com.mitario.baseapp.api;

public class TestDraw {
    private int settingId;
    private int testId;
    private long createdTime;
    private String extraData;

    public int getSettingId() {
        return settingId;
    }

    public void setSettingId(int settingId) {
        this.settingId = settingId;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * extraData is wrapped in single quotes, so an empty string prints as '' and null prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "TestDraw{" +
                "settingId=" + settingId +
                ", testId=" + testId +
                ", createdTime=" + createdTime +
                ", extraData='" + extraData + '\'' +
                '}';
    }
}
