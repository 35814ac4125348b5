/*
 * Holds four integer background values and a colour string; the constructor sets all five at once,
 * and each can be read or replaced later through its getter and setter, with no checks or derived
 * values.
 */
package com.lanlevio.tools.newYear.model;

public class NewYearScrollBgModel {
    /**
     * Any int is stored exactly as given, including zero or a negative value, because neither the
     * constructor nor the setters check it.
     */
    private int topBg, leftBg, rightBg,fuBg;
    private String color;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public NewYearScrollBgModel(int topBg, int leftBg, int rightBg, int fuBg, String color) {
        this.topBg = topBg;
        this.leftBg = leftBg;
        this.rightBg = rightBg;
        this.fuBg = fuBg;
        this.color = color;
    }

    public int getFuBg() {
        return fuBg;
    }

    public void setFuBg(int fuBg) {
        this.fuBg = fuBg;
    }

    public int getTopBg() {
        return topBg;
    }

    public void setTopBg(int topBg) {
        this.topBg = topBg;
    }

    public int getLeftBg() {
        return leftBg;
    }

    public void setLeftBg(int leftBg) {
        this.leftBg = leftBg;
    }

    public int getRightBg() {
        return rightBg;
    }

    public void setRightBg(int rightBg) {
        this.rightBg = rightBg;
    }
}
