/*
 * Holds a video path string set by the constructor and read through getVideoPath.
 */
package com.selvaria.app.reactive.models;

public class VideoSource {

    String videoPath;


    public VideoSource(String videoPath){
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
