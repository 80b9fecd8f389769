package com.evnotor.cameraendoscop.model;

/**
 * One entry of the language picker: its code, English name, own name and flag emoji.
 */
public class LanguageItem {
    public final String code;
    public final String name;
    public final String nativeName;
    public final String flag;

    public LanguageItem(String code, String name, String nativeName, String flag) {
        this.code = code;
        this.name = name;
        this.nativeName = nativeName;
        this.flag = flag;
    }
}
