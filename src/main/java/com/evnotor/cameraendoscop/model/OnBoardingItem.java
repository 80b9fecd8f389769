/*
 * Immutable holder for one page: the three values are set once in the constructor and read through
 * getters; imageRes is an int passed through unchanged.
 */
package com.evnotor.cameraendoscop.model;

/**
 * One onboarding page: title, description and image.
 */
public class OnBoardingItem {
    private final String title;
    private final String description;
    private final int imageRes;

    public OnBoardingItem(String title, String description, int imageRes) {
        this.title = title;
        this.description = description;
        this.imageRes = imageRes;
    }

    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public int getImageRes() { return imageRes; }
}
