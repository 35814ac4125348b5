/*
 * Singleton that loads the font, text and background catalogs once and holds the current selection
 * of each, which is shared between screens. Adapters and editors write the selections, and the
 * random getters both pick an item and make it current. destory clears the selections but keeps
 * the catalogs. Fonts are scanned only once, so fonts added to the directory later are not listed.
 */
package com.lanlevio.tools.newYear.manager;

import com.lanlevio.tools.newYear.model.FontModel;
import com.lanlevio.tools.newYear.model.NewYearScrollBgModel;
import com.lanlevio.tools.newYear.model.NewYearScrollTextModel;

import java.util.List;
import java.util.Random;

public class NewYearScrollsManager {

    private List<FontModel> fontModels;
    private List<NewYearScrollBgModel> bgs;
    private List<NewYearScrollTextModel> texts;
    /**
     * The instance is created eagerly when the class is first used, and that runs loadSource.
     * FontSource needs ToolApp.toolApp at that moment, so the application object must exist before
     * the first access.
     */
    private static NewYearScrollsManager newYearScrollsManager = new NewYearScrollsManager();

    private NewYearScrollsManager(){
        loadSource();
    }

    private NewYearScrollTextModel currentText;
    private NewYearScrollBgModel currentBg;
    private FontModel currentFont;

    public static NewYearScrollsManager getNewYearScrollsManager(){
        return newYearScrollsManager;
    }

    /**
     * All three catalogs are filled here, each by a new source object.
     */
    private void  loadSource(){
        FontSource fontSource = new FontSource();
        fontModels = fontSource.getFonts();

        TextSource textSource = new TextSource();
        texts = textSource.loadText();

        BgSource bgSource = new BgSource();
        bgs = bgSource.loadBgs();
    }

    public List<FontModel> getFontModels(){
        return fontModels;
    }

    /**
     * The getters return the internal lists themselves, so a caller that changes one changes the
     * catalog every screen uses.
     */
    public List<NewYearScrollBgModel> getBgs(){
        return bgs;
    }

    public List<NewYearScrollTextModel> getTexts(){
        return texts;
    }

    /**
     * Setters store the reference as given, with no check, so null clears the selection.
     */
    public void setCurrentText(NewYearScrollTextModel newYearScrollTextModel){
        currentText = newYearScrollTextModel;
    }

    public void setCurrentBg(NewYearScrollBgModel bgModel){
        currentBg = bgModel;
    }

    public NewYearScrollTextModel getCurrentText(){
        return currentText;
    }

    public NewYearScrollBgModel getCurrentBg(){
        return currentBg;
    }

    public FontModel getCurrentFont(){
        return currentFont;
    }

    public void setCurrentFont(FontModel font){
        currentFont = font;
    }

    /**
     * Picking at random also makes that item the current one. For backgrounds and texts,
     * Random.nextInt throws IllegalArgumentException if the list is empty.
     */
    public NewYearScrollBgModel getRandomBg(){
        int r = new Random().nextInt(bgs.size());
        currentBg = bgs.get(r);
        return currentBg;
    }

    public NewYearScrollTextModel getRandomText(){
        int r = new Random().nextInt(texts.size());
        currentText = texts.get(r);
        return currentText;
    }

    public FontModel getRandomFont(){
        // With no font unpacked there is none to pick, and the texts keep their typeface.
        if (fontModels.isEmpty()) {
            currentFont = null;
            return null;
        }
        int r = new Random().nextInt(fontModels.size());
        currentFont = fontModels.get(r);
        return currentFont;
    }

    /**
     * Only the three selections are reset; the loaded catalogs stay in memory for the next use.
     */
    public void destory(){
        currentBg = null;
        currentText = null;
        currentFont = null;
    }
}
