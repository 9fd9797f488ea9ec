/*
 * Keeps one object per process, made lazily by getInstance, that holds the heartbeat monitoring
 * state as plain fields: the stopped and paused flags, the last way point, the last location and
 * last Kalman location, the route text, the ride's start point and its stop list, and the message
 * texts that go with them. Every caller gets the same object, so a value one caller sets is what
 * the next reader sees. Setters store the reference they are given, with no copy or check.
 */
package com.renrelio.hybrid.globalvariable;

import android.content.Context;
import android.location.Location;

import com.renrelio.hybrid.heartbeat.RydeAddrObj;

import java.util.ArrayList;

/**
 * In-memory state of location monitoring (heartbeat): the last fixes, the start point and the
 * places on the way, and the message data that goes with them. One per process.
 */
public class GlobalVar {

    /**
     * Created on the first getInstance call and kept from then on; getInstance is synchronized, so
     * two threads cannot each make one.
     */
    private static GlobalVar sGlobalVar;

    /**
     * Starts true while paused starts false, so before any setter runs the state reads as stopped
     * and not paused.
     */
    private boolean isMonitoringStopped = true;
    private boolean isMonitoringPaused = false;
    private String lastWayPoint = "";
    private Location lastLocation;
    private Location lastKalmanLocation;
    private String routeDetails;
    private RydeAddrObj startCurrentLocation;
    private ArrayList<RydeAddrObj> rydeAddrArrList = new ArrayList<>();
    private String msgToSend_Image;
    private String data_Distance;
    private String data_Fare;
    private String latest_AckId;

    /**
     * The context is neither used nor kept, so the singleton holds no reference to the activity or
     * service that first asked for it.
     */
    private GlobalVar(Context context) {
    }

    /**
     * Only the first call's context reaches the constructor; later calls return the same object
     * whatever context they pass.
     */
    public static synchronized GlobalVar getInstance(Context context) {
        if (sGlobalVar == null) {
            sGlobalVar = new GlobalVar(context);
        }
        return sGlobalVar;
    }

    public void setMonitoringStopped(boolean monitoringStopped) {
        this.isMonitoringStopped = monitoringStopped;
    }

    public void setMonitoringPaused(boolean monitoringPaused) {
        this.isMonitoringPaused = monitoringPaused;
    }

    public void SetLastWayPoint(String lastWayPoint) {
        this.lastWayPoint = lastWayPoint;
    }

    public void SetLastLocation(Location location) {
        this.lastLocation = location;
    }

    public Location GetLastLocation() {
        return lastLocation;
    }

    public void SetLastKalmanLocation(Location location) {
        this.lastKalmanLocation = location;
    }

    public void setRouteDetails(String routeDetails) {
        this.routeDetails = routeDetails;
    }

    public void SetStartCurrentLocation(RydeAddrObj startCurrentLocation) {
        this.startCurrentLocation = startCurrentLocation;
    }

    public RydeAddrObj GetStartCurrentLocation() {
        return startCurrentLocation;
    }

    /**
     * Empties the stop list only; the start point stored by SetStartCurrentLocation stays as it
     * was.
     */
    public void ClearRydeAddrList() {
        rydeAddrArrList.clear();
    }

    /**
     * Appends in call order with no duplicate check, so adding the same stop twice keeps both
     * entries.
     */
    public void AddRydeAddrArrListItem(RydeAddrObj rydeAddrObj) {
        rydeAddrArrList.add(rydeAddrObj);
    }

    public void setMsgToSend_Image(String msgToSend_Image) {
        this.msgToSend_Image = msgToSend_Image;
    }

    public void setData_Distance(String data_Distance) {
        this.data_Distance = data_Distance;
    }

    public void setData_Fare(String data_Fare) {
        this.data_Fare = data_Fare;
    }

    public void setLatest_AckId(String latest_AckId) {
        this.latest_AckId = latest_AckId;
    }
}
