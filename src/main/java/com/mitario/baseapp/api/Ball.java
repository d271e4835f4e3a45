package com.mitario.baseapp.api;

/**
 * A ball of the ball picker: its text, a unique id and the group (slot) it belongs to. The test
 * report reuses it as a row: number holds the text, ballId the count, color and groupId sort keys.
 */
public class Ball {
    private String number;
    private Integer ballId;
    private Integer groupId = 0;
    private Integer color = 0;
    private boolean selected;

    public Ball() {
    }

    public Ball(String number, int ballId, int groupId) {
        this.number = number;
        this.ballId = ballId;
        this.groupId = groupId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Integer getBallId() {
        return ballId;
    }

    public void setBallId(Integer ballId) {
        this.ballId = ballId;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "Ball{" + number + ", id=" + ballId + ", group=" + groupId + ", selected=" + selected + "}";
    }
}
