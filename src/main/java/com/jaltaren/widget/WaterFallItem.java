/*
 * Plain mutable holder pairing an image string with its width and height; nothing here checks or
 * scales them.
 */
package com.jaltaren.widget;

public class WaterFallItem {

    public String img;
    public int imgwidth;
    public int imgheight;
}
