/*
 * Gson fills this holder with the community items from the JSON "CommunityInfo" array; the
 * GpsDataResponses accessors read and write that list, which stays null if the key is absent.
 */
package com.renrelio.hybrid.community.modal;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CommunityItemResponse {

    @SerializedName("CommunityInfo")
    private ArrayList<CommunityItem> communityItemTest;

    public ArrayList<CommunityItem> getGpsDataResponses() {
        return communityItemTest;
    }

    public void setGpsDataResponses(ArrayList<CommunityItem> communityItemTest) {
        this.communityItemTest = communityItemTest;
    }
}
