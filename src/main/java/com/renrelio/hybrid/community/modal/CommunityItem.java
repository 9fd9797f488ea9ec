/*
 * Holds one community's details, mostly as strings, together with a list of supplier tracking
 * objects and a list of services. The supplier getters and the supplier setter replace a null or
 * empty list with a new ArrayList, so getSupplierTrackingObjArrayList never returns null. The
 * communityServices list is one instance for the object's life, refilled in place by its setter.
 * clone uses Object.clone, so a copy shares both lists with the original.
 */
package com.renrelio.hybrid.community.modal;

import com.renrelio.hybrid.community.routes.SupplierTrackingObj;

import java.io.Serializable;
import java.util.ArrayList;

public class CommunityItem implements Cloneable, Serializable {
    /**
     * A fixed serialVersionUID lets stored instances deserialize while it stays the same; changing
     * it makes older serialized data fail to load.
     */
    private static final long serialVersionUID = 4L;

    private String name;
    private String id;
    private String isQCards;
    private String weburl;
    private String imageUrl;
    private String email;
    private String phoneNumber;
    private String lng;
    private String lat;
    private String address;
    private String isTracking;
    private String descriptions;
    private String commAccess;
    private String trackingUrl;
    private boolean isExpanded;
    private boolean isJoinedCommunity;
    /**
     * status reads "..." instead of null until setStatus is called.
     */
    private String status = "...";
    private String resultCombo;
    private String communityShortId;
    private ArrayList<SupplierTrackingObj> supplierTrackingObjArrayList=new ArrayList<>();
    private boolean isSelected = false;
    /**
     * This list is never reassigned, so a reference from getCommunityServiceArrayList sees every
     * later setCommunityServiceArrayList call.
     */
    ArrayList<CommunityService> communityServices=new ArrayList<>();

    public void addSupplierToList(SupplierTrackingObj supplierTrackingObj){
            // An empty list is also swapped for a new one, so a caller still holding the old empty
            // list will not see the added supplier.
            if (supplierTrackingObjArrayList==null||supplierTrackingObjArrayList.size()==0)
                supplierTrackingObjArrayList=new ArrayList<>();

            supplierTrackingObjArrayList.add(supplierTrackingObj);
    }

    /**
     * A new list is assigned instead of clearing the old one, so lists already returned or passed
     * in keep their contents.
     */
    public void clearSupplier_list() {
        this.supplierTrackingObjArrayList=new ArrayList<>();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow: the clone and the original share supplierTrackingObjArrayList until
        // one of them replaces it, and they always share communityServices.
        return super.clone();
    }

    public String getAddress() {
        return address;
    }

    public String getCommAccess() {
        return commAccess;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<CommunityService> getCommunityServiceArrayList(){
        return communityServices;
    }

    public String getCommunityShortId() {
        return communityShortId;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIsQCards() {
        return isQCards;
    }

    public String getIsTracking() {
        return isTracking;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getResultCombo() {
        return resultCombo;
    }

    public String getStatus() {
        return status;
    }

    /**
     * With no suppliers this returns a new blank SupplierTrackingObj for any idx. Otherwise idx
     * must be between 0 and size minus 1: with one supplier, idx 1 makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public SupplierTrackingObj getSupplierByIdx(int idx) {
        if (supplierTrackingObjArrayList==null||supplierTrackingObjArrayList.size()==0) {
            supplierTrackingObjArrayList =new ArrayList<>();
            return new SupplierTrackingObj();
        }

        return supplierTrackingObjArrayList.get(idx);
    }

    /**
     * Returns the live list, which is never null, so a caller's additions go straight into this
     * item.
     */
    public ArrayList<SupplierTrackingObj> getSupplierTrackingObjArrayList() {
        if (supplierTrackingObjArrayList==null||supplierTrackingObjArrayList.size()==0)
            supplierTrackingObjArrayList =new ArrayList<>();
        return supplierTrackingObjArrayList;
    }

    /**
     * Returns 0 for both a null list and an empty one; as a side effect, either is replaced with a
     * new list.
     */
    public int getSupplier_listSize() {
        if (supplierTrackingObjArrayList==null||supplierTrackingObjArrayList.size()==0) {
            supplierTrackingObjArrayList =new ArrayList<>();
            return 0;
        }
        return supplierTrackingObjArrayList.size();
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public String getWeburl() {
        return weburl;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public boolean isJoinedCommunity() {
        return isJoinedCommunity;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCommAccess(String commAccess) {
        this.commAccess = commAccess;
    }

    public void setCommunityServiceArrayList(ArrayList<CommunityService> communityServices) {
        // The old contents are cleared, then the argument's elements are copied in. A null
        // argument makes addAll throw NullPointerException. Passing the list from
        // getCommunityServiceArrayList leaves it empty, because the clear runs first.
        if ( this.communityServices !=null &&  this.communityServices.size()>0)
             this.communityServices.clear();
        this.communityServices.addAll(communityServices);
    }

    public void setCommunityShortId(String communityShortId) {
        this.communityShortId = communityShortId;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String sId) {
        this.id = sId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public void setIsQCards(String isQCards) {
        this.isQCards = isQCards;
    }

    public void setIsTracking(String isTracking) {
        this.isTracking = isTracking;
    }

    public void setJoinedCommunity(boolean isJoinedCommunity) {
        this.isJoinedCommunity = isJoinedCommunity;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setResultCombo(String resultCombo) {
        this.resultCombo = resultCombo;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * A non-empty argument is stored as given, not copied, so the caller's later changes to it
     * show up here.
     */
    public void setSupplierTrackingObjArrayList(ArrayList<SupplierTrackingObj> objArrayList) {
        if (objArrayList==null||objArrayList.size()==0) {
            this.supplierTrackingObjArrayList =new ArrayList<>();
            return;
        }
        this.supplierTrackingObjArrayList = objArrayList;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }
}
