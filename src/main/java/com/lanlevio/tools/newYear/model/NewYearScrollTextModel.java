package com.lanlevio.tools.newYear.model;

/**
 * One couplet: the banner (top) and the two vertical lines (left, right).
 */
public class NewYearScrollTextModel {
    private String topText;
    private String leftText;
    private String rightText;

    public NewYearScrollTextModel(String topText, String leftText, String rightText) {
        this.topText = topText;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    public String getTopText() {
        return topText;
    }

    public String getLeftText() {
        return leftText;
    }

    public String getRightText() {
        return rightText;
    }
}
