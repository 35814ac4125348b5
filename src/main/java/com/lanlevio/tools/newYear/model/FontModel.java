package com.lanlevio.tools.newYear.model;

import java.util.Objects;

/**
 * One font file: its file name and absolute path. Two models are equal when both match, so a copy
 * restored from the history finds its place in the font list.
 */
public class FontModel {
    private String name;
    private String path;

    public FontModel(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FontModel)) return false;
        FontModel that = (FontModel) o;
        return Objects.equals(name, that.name) && Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, path);
    }
}
