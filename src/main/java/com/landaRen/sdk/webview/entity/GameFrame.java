package com.landaRen.sdk.webview.entity;

/**
 * Where the game places a web view: left, top, width and height in pixels.
 */
public class GameFrame {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public GameFrame(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
