/*
 * Carries a video path string given at construction, returned by getVideoPath.
 */
package com.selvaria.app.reactive.models;

public class VideoRecordedEvent {

    String videoPath;

    public VideoRecordedEvent(String videoPath){
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }
 }
