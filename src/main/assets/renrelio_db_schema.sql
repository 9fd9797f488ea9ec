-- Local store of the app (sqlite.DataSource). Each object is kept whole as JSON in "data";
-- the other columns are the values the app looks rows up by.

-- pages and screens the user keeps as favourites ("recent items")
CREATE TABLE recent_items (
    name TEXT PRIMARY KEY,
    data TEXT
);

-- communities the user has joined
CREATE TABLE community_items (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    community_id TEXT,
    data TEXT
);

-- services (bus systems) of the joined communities
CREATE TABLE community_services (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    service_id TEXT,
    community_id TEXT,
    data TEXT
);

-- phone contacts
CREATE TABLE contacts (
    phone_no TEXT PRIMARY KEY,
    iso_phone_no TEXT,
    name TEXT,
    registered INTEGER DEFAULT 0,
    image TEXT,
    data_version INTEGER DEFAULT 0
);

-- places watched by heartbeat (location sharing)
CREATE TABLE heartbeats (
    hb_key TEXT PRIMARY KEY,
    monitoring INTEGER DEFAULT 0,
    paused INTEGER DEFAULT 0,
    favorite INTEGER DEFAULT 0,
    picture TEXT,
    data TEXT
);

-- heartbeat messages of today: status SENDING, OUT or ACK; msg_date yyyy-MM-dd
CREATE TABLE heartbeat_messages (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    msg_date TEXT,
    status TEXT,
    message TEXT
);

-- heartbeat messages of the day before
CREATE TABLE old_heartbeat_messages (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    msg_date TEXT,
    status TEXT,
    message TEXT
);

-- NEMT trips the web pages create (appointment_date MM/dd/yyyy)
CREATE TABLE nemt_rides (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    trip_id TEXT,
    appointment_date TEXT,
    data TEXT
);

-- routes of a community bus service and whether the user tracks them
CREATE TABLE bus_routes (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    supplier_id TEXT,
    service_id TEXT,
    route_id TEXT,
    route_name TEXT,
    enabled INTEGER DEFAULT 0
);

-- polylines and stops of the tracked routes, JSON per reply header
CREATE TABLE bus_poly_stops (
    header TEXT PRIMARY KEY,
    json TEXT
);
