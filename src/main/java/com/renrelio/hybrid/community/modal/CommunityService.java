/*
 * A Serializable bean for one community service, so it can travel in an Intent or Bundle. Fields
 * start null and are filled one at a time through the setters.
 */
package com.renrelio.hybrid.community.modal;

import java.io.Serializable;

/**
 * A service of a community (reply 11PL: id, name, location, supplier), stored in DataSource
 * under its community id.
 */
public class CommunityService implements Serializable {

    private String id;
    private String name;
    private String location;
    /**
     * The id under which the service is grouped.
     */
    private String communityId;
    /**
     * Only the name is kept, not the supplier id.
     */
    private String supplierName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }
}
