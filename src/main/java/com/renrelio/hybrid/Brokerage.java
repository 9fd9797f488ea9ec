package com.renrelio.hybrid;

/**
 * One brokerage of the 40SU list: post id (e.g. "cp-mart", the part after "-" names the tenant),
 * site id, site name and site url of its NEMT service.
 */
public class Brokerage {

    private String postId;
    private String siteId;
    private String siteName;
    private String siteUrl;

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }
}
