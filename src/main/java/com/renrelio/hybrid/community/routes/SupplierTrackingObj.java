package com.renrelio.hybrid.community.routes;

import java.io.Serializable;

/**
 * One supplier of a community (reply 106MC / 20AUC): its id, name and the address of its vehicle
 * tracker. Kept in CommunityItem's supplier list.
 */
public class SupplierTrackingObj implements Serializable {

    private String supplierId;
    private String supplierName;
    private String supplierTrackingUrl;

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public void setSupplierTrackingUrl(String supplierTrackingUrl) {
        this.supplierTrackingUrl = supplierTrackingUrl;
    }
}
