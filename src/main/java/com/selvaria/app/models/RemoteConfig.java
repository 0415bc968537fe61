package com.selvaria.app.models;

/**
 * Share text templates read from the remote config node (mapped by field name).
 */
public class RemoteConfig {

    public String cdShareTitleTemplate;
    public String cdShareMsgTemplate;

    public RemoteConfig() {
    }
}
