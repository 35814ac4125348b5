/*
 * Stand-in for lidong's PhotoPicker library (com.lidong.photopicker), which no registry here
 * serves: how many images the picker lets the user choose.
 */
package com.lidong.photopicker;

public enum SelectModel {
    SINGLE, MULTI
}
