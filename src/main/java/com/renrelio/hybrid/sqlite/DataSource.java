/*
 * Every public method goes through db(), which asks the single DatabaseHelper for the writable
 * database, so the schema asset runs on the first call that finds no database file and later calls
 * reuse the open connection. Several tables store the whole object as Gson JSON in a data column,
 * beside the few columns that queries filter or sort on; contacts and bus routes are stored column
 * by column instead. getInstance hands out one shared instance, and the heartbeat message clean-up
 * relies on its three steps being called in their numbered order.
 */
package com.renrelio.hybrid.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.renrelio.hybrid.NEMTRide;
import com.renrelio.hybrid.RecentItem;
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.community.modal.CommunityService;
import com.renrelio.hybrid.communitytracking.RouteToggleViewModel;
import com.renrelio.hybrid.heartbeat.ContactBean;
import com.renrelio.hybrid.heartbeat.HeartBeat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's local SQLite store: favourite pages, joined communities and their services, phone
 * contacts, heartbeat places and messages, NEMT trips made in the web pages, and the routes of the
 * community bus tracker. The tables are created from the schema in assets/renrelio_db_schema.sql.
 * Objects are kept whole as JSON next to the columns they are looked up by.
 */
public class DataSource {

    /**
     * The version stays at 1, so SQLiteOpenHelper calls onCreate only when the file is new and
     * does not call onUpgrade on an existing file.
     */
    private static final String DATABASE_NAME = "renrelio.db";
    private static final int DATABASE_VERSION = 1;
    private static final String SCHEMA_ASSET = "renrelio_db_schema.sql";

    /**
     * These are the texts stored in heartbeat_messages.status; the message methods below match
     * rows by exact equality with them.
     */
    private static final String STATUS_SENDING = "SENDING";
    private static final String STATUS_OUT = "OUT";
    private static final String STATUS_ACK = "ACK";

    /**
     * Shared by getInstance; the public constructor can still make separate instances, each with
     * its own helper.
     */
    private static DataSource sDataSource;

    private final DatabaseHelper mDatabaseHelper;
    /**
     * One Gson serves every JSON column; objects are written with toJson and read back with
     * fromJson into the same class, so a renamed field of a stored class comes back at its default
     * value.
     */
    private final Gson mGson = new Gson();

    public DataSource(Context context) {
        // Keeps the application context, so the long-lived instance holds no activity.
        mDatabaseHelper = new DatabaseHelper(context.getApplicationContext());
    }

    /**
     * synchronized, so two threads making the first call at the same time still share one
     * instance.
     */
    public static synchronized DataSource getInstance(Context context) {
        if (sDataSource == null) {
            sDataSource = new DataSource(context);
        }
        return sDataSource;
    }

    /**
     * Opens the database now, creating it on first run, so a broken schema asset throws here
     * rather than at the first query.
     */
    public void open() {
        mDatabaseHelper.getWritableDatabase();
    }

    /**
     * Closing is not final: the next db() call reopens the database through getWritableDatabase.
     */
    public void close() {
        mDatabaseHelper.close();
    }

    /**
     * After the first call getWritableDatabase returns the database that is already open, so
     * fetching it for each statement opens no new connection.
     */
    private SQLiteDatabase db() {
        return mDatabaseHelper.getWritableDatabase();
    }

    // ---------------------------------------------------------------- favourite pages

    public boolean isPageFavorite(String pageName) {
        // String.valueOf turns a null name into the text "null", because Android rejects null bind
        // arguments; every lookup key below is wrapped the same way.
        Cursor cursor = db().rawQuery("SELECT name FROM recent_items WHERE name = ?", new String[]{String.valueOf(pageName)});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public void deleteRecentItem(String pageName) {
        db().delete("recent_items", "name = ?", new String[]{String.valueOf(pageName)});
    }

    /**
     * Keeps the page under its name (the key isPageFavorite and deleteRecentItem look it up by),
     * replacing a page kept under the same name.
     */
    public void addRecentItem(RecentItem item) {
        ContentValues values = new ContentValues();
        values.put("name", String.valueOf(item.getName()));
        values.put("data", mGson.toJson(item));
        // SQLite replaces a row only if the schema makes name unique; it then deletes the old row
        // and inserts this one.
        db().insertWithOnConflict("recent_items", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<RecentItem> getRecentItems() {
        ArrayList<RecentItem> items = new ArrayList<>();
        Cursor cursor = db().rawQuery("SELECT data FROM recent_items", null);
        try {
            while (cursor.moveToNext()) {
                // Each row becomes a new RecentItem built from its JSON; a row whose data is not
                // valid JSON makes fromJson throw and ends the whole read, while the finally block
                // still closes the cursor.
                items.add(mGson.fromJson(cursor.getString(0), RecentItem.class));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    // ---------------------------------------------------------------- communities

    public ArrayList<CommunityItem> getCommunityItems() {
        ArrayList<CommunityItem> items = new ArrayList<>();
        Cursor cursor = db().rawQuery("SELECT data FROM community_items ORDER BY _id", null);
        try {
            while (cursor.moveToNext()) {
                items.add(mGson.fromJson(cursor.getString(0), CommunityItem.class));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Removes every stored community.
     */
    public void removeCommunityItem() {
        db().delete("community_items", null, null);
    }

    public void addCommunityItem(CommunityItem communityItem) {
        ContentValues values = new ContentValues();
        values.put("community_id", communityItem.getId());
        values.put("data", mGson.toJson(communityItem));
        // Plain insert: storing a community a second time adds another row unless the schema
        // forbids it, in which case insert returns -1 and nothing changes.
        db().insert("community_items", null, values);
    }

    public ArrayList<CommunityService> getCommunityServices(String communityId) {
        ArrayList<CommunityService> services = new ArrayList<>();
        // Services are matched on the community_id column, which addCommunityService fills from
        // getCommunityId(), not on anything inside the JSON.
        Cursor cursor = db().rawQuery("SELECT data FROM community_services WHERE community_id = ? ORDER BY _id", new String[]{String.valueOf(communityId)});
        try {
            while (cursor.moveToNext()) {
                services.add(mGson.fromJson(cursor.getString(0), CommunityService.class));
            }
        } finally {
            cursor.close();
        }
        return services;
    }

    public void addCommunityService(CommunityService communityService) {
        ContentValues values = new ContentValues();
        values.put("service_id", communityService.getId());
        values.put("community_id", communityService.getCommunityId());
        values.put("data", mGson.toJson(communityService));
        db().insert("community_services", null, values);
    }

    // ---------------------------------------------------------------- contacts

    /**
     * Stores the contact, replacing a stored one with the same phone number.
     */
    public void createContact(ContactBean contactBean) {
        ContentValues values = new ContentValues();
        values.put("phone_no", contactBean.getPhoneNo());
        values.put("iso_phone_no", contactBean.getIsoPhoneNo());
        values.put("name", contactBean.getName());
        // A null or false registered flag is stored as 0; Boolean.TRUE.equals avoids unboxing a
        // null Boolean.
        values.put("registered", Boolean.TRUE.equals(contactBean.getRegistered()) ? 1 : 0);
        values.put("image", contactBean.getbArray_image());
        values.put("data_version", contactBean.getDataVersion());
        db().insertWithOnConflict("contacts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<ContactBean> getAllContacts() {
        ArrayList<ContactBean> contacts = new ArrayList<>();
        // Rows come back sorted by name; the loop reads the columns by their position in this
        // SELECT, so the two must change together.
        Cursor cursor = db().rawQuery("SELECT phone_no, iso_phone_no, name, registered, image, data_version FROM contacts ORDER BY name", null);
        try {
            while (cursor.moveToNext()) {
                ContactBean contactBean = new ContactBean();
                contactBean.setPhoneNo(cursor.getString(0));
                contactBean.setIsoPhoneNo(cursor.getString(1));
                contactBean.setName(cursor.getString(2));
                // Any stored value other than 1 reads back as not registered.
                contactBean.setRegistered(cursor.getInt(3) == 1);
                contactBean.setbArray_image(cursor.getString(4));
                contactBean.setDataVersion(cursor.getInt(5));
                contacts.add(contactBean);
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    // ---------------------------------------------------------------- heartbeat

    private static String heartbeatKey(HeartBeat heartBeat) {
        // A place is identified by its position and address text: lat 42.36, lng -71.06 and
        // address "Home" give "42.36,-71.06|Home". Places that differ in any of these three parts
        // are separate rows.
        return heartBeat.getLat() + "," + heartBeat.getLng() + "|" + heartBeat.getAddressLocation();
    }

    /**
     * Create and update share this builder, so both write the same key, the 1-or-0 flags and the
     * JSON. The flag columns repeat fields of the object so that the bulk SQL statements below can
     * filter on them; those statements change only the columns.
     */
    private ContentValues heartbeatValues(HeartBeat heartBeat) {
        ContentValues values = new ContentValues();
        values.put("hb_key", heartbeatKey(heartBeat));
        values.put("monitoring", heartBeat.isMonitoring() ? 1 : 0);
        values.put("paused", heartBeat.isPaused() ? 1 : 0);
        values.put("favorite", heartBeat.isFavorite() ? 1 : 0);
        values.put("picture", heartBeat.getImg_data());
        values.put("data", mGson.toJson(heartBeat));
        return values;
    }

    public void createqHeartBeat(HeartBeat heartBeat) {
        // A stored row is replaced only if the schema makes hb_key unique.
        db().insertWithOnConflict("heartbeats", null, heartbeatValues(heartBeat), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateHeartBeat(HeartBeat heartBeat) {
        // The row is found by the key rebuilt from the object, so if its coordinates or address
        // changed, no row matches and nothing is written.
        db().update("heartbeats", heartbeatValues(heartBeat), "hb_key = ?", new String[]{heartbeatKey(heartBeat)});
    }

    /**
     * No place is watched any more.
     */
    public void setAllmonitoringFalse() {
        db().execSQL("UPDATE heartbeats SET monitoring = 0");
    }

    /**
     * No place is watched or paused any more.
     */
    public void setAllHeartbeatNotMonitoring() {
        db().execSQL("UPDATE heartbeats SET monitoring = 0, paused = 0");
    }

    /**
     * Ends every running watch: places that are not favourites are dropped, favourites stay
     * without their picture.
     */
    public void setAllmonitoringFalse_and_removeUNFAVORITE() {
        // The delete must run first: once the update below sets monitoring to 0, these rows can no
        // longer be told apart from places that were never watched. Paused places are left out of
        // both statements.
        db().execSQL("DELETE FROM heartbeats WHERE monitoring = 1 AND paused = 0 AND favorite = 0");
        db().execSQL("UPDATE heartbeats SET monitoring = 0, picture = NULL WHERE monitoring = 1 AND paused = 0");
    }

    public void removePicturesFromQRydes() {
        // Clears the picture column of every place, watched or not.
        db().execSQL("UPDATE heartbeats SET picture = NULL");
    }

    /**
     * Messages still being sent when the app stops are marked as out.
     */
    public void setAllSendingMsgStatus_toOUT() {
        // Bind arguments keep the status texts defined in one place, in the constants.
        db().execSQL("UPDATE heartbeat_messages SET status = ? WHERE status = ?", new Object[]{STATUS_OUT, STATUS_SENDING});
    }

    public void removeAllSendingMsgs() {
        db().delete("heartbeat_messages", "status = ?", new String[]{STATUS_SENDING});
    }

    public void removeAll_AcknowledgeRows() {
        // Only ACK rows go; OUT and SENDING rows stay.
        db().delete("heartbeat_messages", "status = ?", new String[]{STATUS_ACK});
    }

    /**
     * Daily clean-up, step 1: the messages kept from the day before go.
     */
    public void removeOldHeartbeatMsgsByDate() {
        // This must run before step 2, or the copy would be added to the rows already kept from
        // the day before.
        db().delete("old_heartbeat_messages", null, null);
    }

    /**
     * Daily clean-up, step 2: the messages so far are kept as the day before's.
     */
    public void createOldHeartbeatTableData() {
        // Every current message is copied, whatever its status, before step 3 deletes the older
        // ones.
        db().execSQL("INSERT INTO old_heartbeat_messages (msg_date, status, message) SELECT msg_date, status, message FROM heartbeat_messages");
    }

    /**
     * Daily clean-up, step 3: only messages of the given day (yyyy-MM-dd) stay.
     */
    public void removeHeartbeatMsgsByDate(String currentDate) {
        // msg_date is compared as text; yyyy-MM-dd text sorts in calendar order, so rows dated
        // before currentDate are deleted and that day and later stay. currentDate must therefore
        // use the same format.
        db().delete("heartbeat_messages", "msg_date < ?", new String[]{String.valueOf(currentDate)});
    }

    // ---------------------------------------------------------------- NEMT trips

    public void createNEMTTrip(NEMTRide nemtRide) {
        ContentValues values = new ContentValues();
        values.put("trip_id", nemtRide.getTripId());
        // appointment_date is kept as its own column so that removeNEMTRidesByDate can read it
        // without parsing the JSON.
        values.put("appointment_date", nemtRide.getAppointmentDate());
        values.put("data", mGson.toJson(nemtRide));
        db().insert("nemt_rides", null, values);
    }

    /**
     * The trips in the order they were made.
     */
    public List<NEMTRide> getAllNEMTRides() {
        List<NEMTRide> rides = new ArrayList<>();
        Cursor cursor = db().rawQuery("SELECT data FROM nemt_rides ORDER BY _id", null);
        try {
            while (cursor.moveToNext()) {
                rides.add(mGson.fromJson(cursor.getString(0), NEMTRide.class));
            }
        } finally {
            cursor.close();
        }
        return rides;
    }

    /**
     * Drops the trips dated before the given day (MM/dd/yyyy).
     */
    public void removeNEMTRidesByDate(String currentDate) {
        // The dates are parsed because MM/dd/yyyy text does not sort in date order, so the plain
        // text comparison used for heartbeat messages would not work here.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Date today;
        try {
            today = format.parse(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // If currentDate cannot be read, nothing is removed.
            return;
        }
        List<String> pastRideIds = new ArrayList<>();
        Cursor cursor = db().rawQuery("SELECT _id, appointment_date FROM nemt_rides", null);
        try {
            while (cursor.moveToNext()) {
                try {
                    Date appointmentDate = format.parse(cursor.getString(1));
                    // A trip on the given day itself is not before it, so it stays; a row whose
                    // date is null or cannot be parsed is logged and kept.
                    if (appointmentDate.before(today)) {
                        pastRideIds.add(String.valueOf(cursor.getLong(0)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
        // The deletes run only after the cursor is closed, so the table is not changed while it is
        // being read; each id is its own delete statement.
        for (String rideId : pastRideIds) {
            db().delete("nemt_rides", "_id = ?", new String[]{rideId});
        }
    }

    // ---------------------------------------------------------------- community bus tracker

    public boolean isBusRouteListExist(String supplierId, String serviceId) {
        // This only tells whether any route row exists for the pair, whether enabled or not.
        Cursor cursor = db().rawQuery("SELECT _id FROM bus_routes WHERE supplier_id = ? AND service_id = ?", new String[]{String.valueOf(supplierId), String.valueOf(serviceId)});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The routes of the service that the user tracks.
     */
    public ArrayList<RouteToggleViewModel> getAllEnabledBustrackerRouteList(String supplierId, String serviceId) {
        return getBustrackerRouteList(supplierId, serviceId, true);
    }

    /**
     * The routes of the service, all of them or only those the user tracks.
     */
    public ArrayList<RouteToggleViewModel> getBustrackerRouteList(String supplierId, String serviceId, boolean onlyEnabled) {
        ArrayList<RouteToggleViewModel> routes = new ArrayList<>();
        // The optional filter is fixed text and only the two ids are bound, so both variants use
        // the same placeholders; rows are sorted by _id.
        Cursor cursor = db().rawQuery("SELECT supplier_id, service_id, route_id, route_name, enabled FROM bus_routes WHERE supplier_id = ? AND service_id = ?" + (onlyEnabled ? " AND enabled = 1" : "") + " ORDER BY _id",
                new String[]{String.valueOf(supplierId), String.valueOf(serviceId)});
        try {
            while (cursor.moveToNext()) {
                RouteToggleViewModel route = new RouteToggleViewModel();
                route.setSupplierId(cursor.getString(0));
                route.setServiceId(cursor.getString(1));
                route.setRouteId(cursor.getString(2));
                route.setRouteName(cursor.getString(3));
                // Any stored value other than 1 reads back as not tracked.
                route.setEnabled(cursor.getInt(4) == 1);
                routes.add(route);
            }
        } finally {
            cursor.close();
        }
        return routes;
    }

    public void deleteAllBustrackerRouteList(String supplierId, String serviceId) {
        db().delete("bus_routes", "supplier_id = ? AND service_id = ?", new String[]{String.valueOf(supplierId), String.valueOf(serviceId)});
    }

    public void addBustrackerRouteList(RouteToggleViewModel route) {
        ContentValues values = new ContentValues();
        values.put("supplier_id", route.getSupplierId());
        values.put("service_id", route.getServiceId());
        values.put("route_id", route.getRouteId());
        values.put("route_name", route.getRouteName());
        values.put("enabled", route.isEnabled() ? 1 : 0);
        // Plain insert: adding a route again stores another row unless the schema forbids it, and
        // setBustrackerRouteEnabled then updates every matching row.
        db().insert("bus_routes", null, values);
    }

    /**
     * Stores whether the user tracks the route.
     */
    public void setBustrackerRouteEnabled(RouteToggleViewModel route) {
        ContentValues values = new ContentValues();
        values.put("enabled", route.isEnabled() ? 1 : 0);
        // Only the enabled column changes; the route is found by all three ids, so a route that
        // was never added matches nothing.
        db().update("bus_routes", values, "supplier_id = ? AND service_id = ? AND route_id = ?",
                new String[]{String.valueOf(route.getSupplierId()), String.valueOf(route.getServiceId()), String.valueOf(route.getRouteId())});
    }

    public void deleteBustrackerPolyStopList(String header) {
        db().delete("bus_poly_stops", "header = ?", new String[]{String.valueOf(header)});
    }

    public void addBustrackerPolyStopList(String header, String json) {
        ContentValues values = new ContentValues();
        values.put("header", header);
        values.put("json", json);
        // This keeps one JSON text per header only if the schema makes header unique; otherwise
        // each call adds a row.
        db().insertWithOnConflict("bus_poly_stops", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The routes and stops that 601R saved under this header, as JSON; null when none are saved.
     */
    public String getBustrackerPolyStopList(String header) {
        Cursor cursor = db().rawQuery("SELECT json FROM bus_poly_stops WHERE header = ?", new String[]{String.valueOf(header)});
        try {
            // An empty result gives null; with several matching rows, only the first one the
            // cursor yields is returned.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    // ---------------------------------------------------------------- schema

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private final Context mContext;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The schema is split at every ';', so it may use ';' only to end statements; the text
            // after the last one is usually blank, which is why blank pieces are skipped. This
            // runs once, when the database file is first created.
            for (String statement : readSchema().split(";")) {
                if (statement.trim().length() > 0) {
                    db.execSQL(statement);
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * The schema file without its comment lines.
         */
        private String readSchema() {
            StringBuilder schema = new StringBuilder();
            // The asset is read as UTF-8, line by line; try-with-resources closes it even when
            // reading fails.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(SCHEMA_ASSET), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Whole comment lines are dropped before onCreate splits the text, so a ';'
                    // inside a comment cannot cut a statement in two; a '--' comment after code on
                    // the same line is kept and left to SQLite.
                    if (!line.trim().startsWith("--")) {
                        schema.append(line).append('\n');
                    }
                }
            } catch (IOException e) {
                // An exception thrown from onCreate makes the open fail; SQLiteOpenHelper then
                // rolls back the creation, so the next open runs the schema again.
                throw new IllegalStateException("Cannot read " + SCHEMA_ASSET, e);
            }
            return schema.toString();
        }
    }
}
