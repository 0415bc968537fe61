/*
 * Holds an hour, a minute and a muted flag for a quotes schedule, stored and returned without
 * conversion or checks.
 */
package com.selvaria.app.models;

public class QuotesSchedule {

    /**
     * Hour and minute default to empty strings rather than null, and their setters store any value
     * given, including null.
     */
    private String quotesHour = "";
    private String quotesMins = "";
    private boolean quotesMuted = false;

    public String getQuotesHour() {
        return quotesHour;
    }

    public String getQuotesMins() {
        return quotesMins;
    }

    public boolean isQuotesMuted() {
        return quotesMuted;
    }

    public void setQuotesHour(String quotesHour) {
        this.quotesHour = quotesHour;
    }

    public void setQuotesMins(String quotesMins) {
        this.quotesMins = quotesMins;
    }

    public void setQuotesMuted(boolean quotesMuted) {
        this.quotesMuted = quotesMuted;
    }

}
