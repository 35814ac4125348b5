/*
 * Mutable holder that bundles a header path, a boolean flag, a long time value, the background,
 * text and font models and a result file path, with one getter and setter for each field. It has
 * no constructor of its own, so a new instance holds nulls, false and zero until the setters run.
 */
package com.lanlevio.tools.newYear.model;

public class SaveNewYearModel {
    private String headerPath;
    /**
     * The accessors are named isDaoFu() and setDaoFu(...), the JavaBeans pattern for a boolean
     * property named daoFu, not isDaoFu.
     */
    private boolean isDaoFu;
    private long time;
    /**
     * Each setter stores the reference it is given, so later changes made through that object show
     * up here too.
     */
    private NewYearScrollBgModel bg;
    private NewYearScrollTextModel text;
    private FontModel fontModel;
    private String resultFilePath;

    public String getHeaderPath() {
        return headerPath;
    }

    public void setHeaderPath(String headerPath) {
        this.headerPath = headerPath;
    }

    public boolean isDaoFu() {
        return isDaoFu;
    }

    public void setDaoFu(boolean daoFu) {
        isDaoFu = daoFu;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public NewYearScrollBgModel getBg() {
        return bg;
    }

    public void setBg(NewYearScrollBgModel bg) {
        this.bg = bg;
    }

    public NewYearScrollTextModel getText() {
        return text;
    }

    public void setText(NewYearScrollTextModel text) {
        this.text = text;
    }

    public FontModel getFontModel() {
        return fontModel;
    }

    public void setFontModel(FontModel fontModel) {
        this.fontModel = fontModel;
    }

    public String getResultFilePath() {
        return resultFilePath;
    }

    public void setResultFilePath(String resultFilePath) {
        this.resultFilePath = resultFilePath;
    }
}
