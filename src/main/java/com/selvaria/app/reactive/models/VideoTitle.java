/*
 * Pairs a video path with a title; the constructor takes the path first, then the title, and each
 * has its own getter.
 */
package com.selvaria.app.reactive.models;

public class VideoTitle {

    String videoPath;
    String title;

    public VideoTitle(String videoPath, String title){
        this.videoPath = videoPath;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
