package com.renrelio.hybrid.community.modal;

/**
 * A state whose communities can be listed; the id is the state code sent with 20SC.
 */
public class CommunityState {
    private String id;

    public CommunityState(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
