// Stand-in for the video-analytics service's options (the fields the app sets).
package com.npaw.youbora.lib6.plugin;

/**
 * Public fields without checks; only enabled is private, starting true behind its getter and
 * setter.
 */
public class Options {
    private boolean enabled = true;
    public String accountCode;
    public String username;
    public String contentTitle;
    public String contentId;
    public String contentResource;
    public Double contentDuration;
    public Boolean contentIsLive;
    public String contentCustomDimension1;
    public String contentCustomDimension2;
    public String contentCustomDimension3;
    public String contentCustomDimension4;
    public String contentCustomDimension5;
    public String contentCustomDimension6;
    public String contentCustomDimension7;
    public String contentCustomDimension8;
    public String contentCustomDimension9;
    public String contentCustomDimension10;
    public String contentCustomDimension11;
    public String contentCustomDimension12;
    public String contentCustomDimension13;
    public String contentCustomDimension14;
    public String contentCustomDimension15;
    public String contentCustomDimension16;
    public String contentCustomDimension17;
    public String contentCustomDimension18;
    public String contentCustomDimension19;
    public String contentCustomDimension20;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
