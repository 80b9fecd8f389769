/*
 * Holds the display data for one camera choice: a name, a description, an icon resource id and two
 * colour ints.
 */
package com.evnotor.cameraendoscop.model;

public class CameraType {
    private String name;
    private String description;
    private int iconRes;
    private int colorStart;
    private int colorEnd;

    /**
     * The values are fixed here, since there are no setters, and none are checked for null or
     * zero.
     */
    public CameraType(String name, String description, int iconRes, int colorStart, int colorEnd) {
        this.name = name;
        this.description = description;
        this.iconRes = iconRes;
        this.colorStart = colorStart;
        this.colorEnd = colorEnd;
    }

    public String getName() { return name; }
    public String getDescription() { return description; }
    public int getIconRes() { return iconRes; }
    public int getColorStart() { return colorStart; }
    public int getColorEnd() { return colorEnd; }
}
