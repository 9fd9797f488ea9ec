/*
 * Mutable holder for one announcement as shown in the list: id, time, operator id, text, type and
 * color, all as strings. routeName and the announcements list are set only through setters and are
 * null until then. AnnouncementFragment stores each announcement's numeric id in routeId.
 */
package com.renrelio.hybrid.bustracking.ui.announcements;

import java.util.List;

public class AnnouncementViewModel {

    /**
     * The constructor never sets routeName, so getRouteName returns null until setRouteName is
     * called.
     */
    private String routeName, routeId;
    private List<String> announcements;
    private String date_time, oper_id, announcement;
    private String type, color;
    /**
     * Parameter order matters: the first string is stored as routeId, and AnnouncementFragment
     * passes the announcement id there.
     */
    public AnnouncementViewModel(String routeId,
            String date_time, String oper_id,
            String announcement,String type

            ,String color) {

        this.routeId = routeId;
        this.date_time = date_time;
        this.oper_id = oper_id;
        this.announcement = announcement;

        this.type = type;
        this.color = color;
    }

    public String getAnnouncement() {
        return announcement;
    }

    /**
     * Null unless setAnnouncements was called.
     */
    public List<String> getAnnouncements() {
        return announcements;
    }

    public String getColor() {
        return color;
    }

    public String getDate_time() {
        return date_time;
    }

    public String getOper_id() {
        return oper_id;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getType() {
        return type;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through getAnnouncements.
     */
    public void setAnnouncements(List<String> announcements) {
        this.announcements = announcements;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public void setOper_id(String oper_id) {
        this.oper_id = oper_id;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public void setType(String type) {
        this.type = type;
    }


}
