/*
 * Stores the app's local data in one SQLite database: the signed-in user, phone contacts, sync
 * markers, chat messages, groups with their members, and a doctor or hospital profile. getInstance
 * hands out one shared helper, and each public method opens the database through it and runs one
 * or a few statements. A chat row is inserted by addChat and later changed by its local id through
 * updateDeliveryStatus, updateChatMessageId or updateChatMessageContent. It can be moved to the
 * bin with moveChatBin and removed with cleanChatBin. Readers select every column and map each
 * cursor by position, so they depend on the column order set in onCreate. Contacts and groups are
 * both returned as Contact objects, and getContactRecent merges them into one conversation list.
 */
package com.solritro.www.solritro.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solritro.www.solritro.data.Contact;
import com.solritro.www.solritro.data.DoctorProfile;
import com.solritro.www.solritro.data.GroupMember;
import com.solritro.www.solritro.data.HospitalProfile;
import com.solritro.www.solritro.data.MemberChat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each method calls getReadableDatabase or getWritableDatabase on every use. SQLiteOpenHelper
 * keeps the opened connection, so these calls reuse one database object rather than reopening the
 * file each time.
 */
public class SQLiteHandler extends SQLiteOpenHelper {

    private static final String TAG = SQLiteHandler.class.getSimpleName();

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Database Name
    private static final String DATABASE_NAME = "android_api";

    // Login table name
    private static final String TABLE_USER = "user";

    // Contacts table name
    private static final String TABLE_CONTACT = "contacts";

    // Table Name
    private static final String TABLE_SYNC = "sync_items";

    // Table Name
    private static final String TABLE_CHAT = "chat";

    // Table Name
    private static final String TABLE_DOCTORS_DATA = "doc_prof_data";

    // Table Name
    private static final String TABLE_HOSPITAL_DATA = "hospital_prof_data";

    // Table Name
    private static final String TABLE_GROUP = "groups";

    // Table Name groups_member
    private static final String TABLE_GROUP_MEMBER = "group_member";

    // Login Table Columns names
    private static final String KEY_ID = "id";
    /**
     * The same column names are reused across tables. name, phone, uid and profile_status appear
     * in the user, contacts, groups and group_member tables, so one constant serves every table
     * that has that column.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHONE = "phone";
    /**
     * Holds the same string as KEY_MESSAGE_CATEGORY. The user table and the chat table each have
     * their own column called category.
     */
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_UID = "uid";
    private static final String KEY_PROFILE_STATUS = "profile_status";
    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_FIREBASE_ID = "firebase_id";

    // Contact Table Columns names
    private static final String KEY_MEMBER_NOW = "member_now";
    /**
     * Named last_sync in both contacts (declared BIGINT) and sync_items (declared TEXT). For
     * contacts, updateContact requires the value to parse as a long.
     */
    private static final String KEY_SYNC_CONTACT = "last_sync";
    /**
     * Resolves to the same column name, blocked, as KEY_CONTACT_BLOCKED. The contacts table is
     * created with KEY_CONTACT_BLOCKED.
     */
    private static final String KEY_CONTACT_UNBLOCK = "blocked";
    /**
     * Defaults to 0, and updateContactNew sets it to 1. The contact readers turn index 8 into the
     * second boolean passed to Contact, true when the value is above 0.
     */
    private static final String KEY_CONTACT_ADD_NEW = "new_contact";

    private static final String KEY_FROM = "active_from";
    private static final String KEY_TO = "active_to";

    // Group member Table Columns names
    private static final String KEY_SERVER_SYNC = "sync_server";

    // Chat Table Columns names
    private static final String KEY_CHAT_MESSAGE_ID = "message_id";
    private static final String KEY_CHAT_SENDER = "sender";
    private static final String KEY_CHAT_RECEIVER = "receiver";
    private static final String KEY_CHAT_TYPE = "type";
    private static final String KEY_CHAT_CONTENT = "content";
    /**
     * Holds status strings matched with LIKE. MESSAGE_INQUEUE rows are selected by
     * getPendingMessages and by the first pass of getContactRecent. MESSAGE_RECEIVER_ONHOLD rows
     * are counted by the unread counters and listed by getChatRoomLive.
     */
    private static final String KEY_CHAT_DELIVERY_STATUS = "delivery_status";
    /**
     * Stored as text. When addChat leaves it out, the default CURRENT_TIMESTAMP fills it with UTC
     * time in the form 'YYYY-MM-DD HH:MM:SS'. ORDER BY time compares these strings, so times
     * supplied by callers must use a format that sorts the same way.
     */
    private static final String KEY_CHAT_TIME = "time";
    /**
     * 0 means the message is shown and 1 means it is in the bin. The conversation queries and
     * countNonReadMessages keep only thrash = 0, while getBinItems selects thrash = 1.
     */
    private static final String KEY_CHAT_THRASH = "thrash";
    /**
     * Read only at index 4, by getContactRecent, as the phone of the placeholder contact named
     * 'Unknown'.
     */
    private static final String KEY_PHONE_REMOTE = "partner_phone";
    /**
     * The queries use the values 'PERSONAL' and 'GROUP'. GROUP rows are matched through
     * group_number, and PERSONAL rows through sender and receiver.
     */
    private static final String KEY_MESSAGE_CATEGORY = "category";

    //Group
    private static final String KEY_GROUP_ID = "group_id";
    /**
     * For GROUP messages, getContactRecent uses this value as the conversation key. It also passes
     * the value to getGroupForChatRoom, which compares it with groups.group_id.
     */
    private static final String KEY_GROUP_NUMBER = "group_number";
    private static final String KEY_GROUP_MEMBER_ID = "member_id";
    private static final String KEY_GROUP_LEFT = "left_group";
    /**
     * isGroupAdmin compares this column, together with group_id, to decide whether the given user
     * created the group.
     */
    private static final String KEY_GROUP_CREATE = "creator";

    //Profile
    private static final String KEY_PROFILE_PIC = "profile_picture";

    private static final String KEY_CONTACT_BLOCKED = "blocked";

    /**
     * The single instance, created lazily by getInstance. Being static, it lasts for the life of
     * the loaded class and is never cleared here.
     */
    private static SQLiteHandler db;
    private Context c;

    /**
     * Private, so instances can only come from getInstance. The super constructor only records the
     * name and version; the database file is opened or created on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        c = context;

    }

    /**
     * synchronized makes the null check and the construction atomic, so threads calling at the
     * same time get the same object. Only the Context from the first call is kept; contexts passed
     * on later calls are ignored.
     */
    public static synchronized SQLiteHandler getInstance(Context context) {

        if (db == null) {
            db = new SQLiteHandler(context);
        }

        return db;
    }

    // Creating Tables


    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate when the database file does not yet exist, and onUpgrade
        // runs it again after its drops. email is UNIQUE, so inserting a second user with the same
        // email fails; SQLiteDatabase.insert reports this by returning -1 rather than throwing.
        String CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_USER + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_NAME + " TEXT,"
                + KEY_EMAIL + " TEXT UNIQUE,"
                + KEY_PHONE + " TEXT,"
                + KEY_CATEGORY + " TEXT,"
                + KEY_UID + " TEXT,"
                + KEY_PROFILE_STATUS + " TEXT ,"
                + KEY_FIREBASE_ID + " TEXT,"
                + KEY_CREATED_AT + " TEXT,"
                + KEY_FROM + " DATE,"
                + KEY_TO + " TEXT"
                + ")";
        db.execSQL(CREATE_LOGIN_TABLE);


        // Readers map contacts by position: 0 id, 1 name, 2 phone, 3 profile_status, 4 member_now,
        // 5 uid, 6 last_sync, 7 blocked, 8 new_contact, 9 profile_picture. member_now and
        // new_contact default to 0, so Integer.parseInt on them gets '0' for rows that never set
        // them. Adding or reordering columns here shifts every contact reader.
        String CREATE_CONTACT_TABLE = "CREATE TABLE " + TABLE_CONTACT + "(" + KEY_ID
                + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," +
                KEY_PHONE + " TEXT ," +
                KEY_PROFILE_STATUS + " TEXT ," +
                KEY_MEMBER_NOW + " INTEGER DEFAULT 0," +
                KEY_UID + " TEXT," +
                KEY_SYNC_CONTACT + " BIGINT," +
                KEY_CONTACT_BLOCKED + " INTEGER DEFAULT 0," +
                KEY_CONTACT_ADD_NEW + " INTEGER DEFAULT 0," +
                KEY_PROFILE_PIC + " BLOB" +
                ")";
        db.execSQL(CREATE_CONTACT_TABLE);

        // Positional layout: 0 id, 1 item_name, 2 status, 3 last_sync. getSyncItemDetails reads
        // indexes 2 and 3.
        String CREATE_SYNC_TABLE = "CREATE TABLE " + TABLE_SYNC + "( " + KEY_ID
                + " INTEGER PRIMARY KEY, item_name TEXT, " +
                "status TEXT , " +
                KEY_SYNC_CONTACT + " TEXT" +
                ")";
        db.execSQL(CREATE_SYNC_TABLE);

        // Readers map chat rows by position: 0 id, 1 message_id, 2 sender, 3 receiver, 4
        // partner_phone, 5 type, 6 content, 7 delivery_status, 8 time, 9 thrash, 10 category, 11
        // group_number, 12 phone. Inserting a column anywhere but the end moves these indexes for
        // every chat reader.
        String CREATE_CHAT_TABLE = "CREATE TABLE " + TABLE_CHAT + "( " + KEY_ID
                + " INTEGER PRIMARY KEY, " + KEY_CHAT_MESSAGE_ID + " INT, " +
                KEY_CHAT_SENDER + " varchar(50), " +
                KEY_CHAT_RECEIVER + " varchar(50) , " +
                KEY_PHONE_REMOTE + " varchar(50) , " +
                KEY_CHAT_TYPE + " varchar(50), " +
                KEY_CHAT_CONTENT + " TEXT, " +
                KEY_CHAT_DELIVERY_STATUS + " varchar(50), " +
                KEY_CHAT_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                KEY_CHAT_THRASH + " INTEGER DEFAULT 0," +
                KEY_MESSAGE_CATEGORY + " varchar(50)," +
                KEY_GROUP_NUMBER + " varchar(50)," +
                KEY_PHONE + " varchar(50) )";
        db.execSQL(CREATE_CHAT_TABLE);


        // The table has no key column. addDoctorProfileData deletes every row before inserting, so
        // the table holds at most one row. getDoctorProfData passes columns to DoctorProfile in
        // this declared order: vehicle_own comes before vehicle_make, and then dob, dow, doi.
        String CREATE_DOC_DATA_TABLE = "CREATE TABLE " + TABLE_DOCTORS_DATA + " (qualification TEXT, role TEXT, system_of_medicine TEXT," +
                "address1 TEXT, address2 TEXT, consulting_time TEXT , experience TEXT, awards TEXT, vehicle_own TEXT, vehicle_make TEXT, " +
                "dob TEXT, dow TEXT, doi TEXT, landphone TEXT, club_memberships TEXT, other_memberships TEXT, longitude TEXT, latitude TEXT)";

        db.execSQL(CREATE_DOC_DATA_TABLE);


        // Follows the same replace-then-insert pattern as the doctor table. In this layout tpa
        // sits at index 4, so getHospitalProfData passes it fifth to HospitalProfile, while
        // addHospitalProfileData takes tpa as its ninth parameter.
        String CREATE_HOSPITAL_DATA_TABLE = "CREATE TABLE " + TABLE_HOSPITAL_DATA + " (address TEXT, specialities TEXT, amenities TEXT," +
                "services TEXT, tpa TEXT, contact TEXT , contact_no TEXT, fax TEXT, website TEXT, longitude TEXT, latitude TEXT)";

        db.execSQL(CREATE_HOSPITAL_DATA_TABLE);


        // Positional layout: 0 id, 1 name, 2 group_id, 3 creator, 4 profile_status, 5 left_group,
        // 6 time, 7 thrash. group_id has integer affinity, so an id that looks numeric is stored
        // as a number. An equality test against a bound string still matches, because SQLite
        // applies numeric affinity to the bound argument.
        String CREATE_GROUP_TABLE = "CREATE TABLE " + TABLE_GROUP + "( id INTEGER PRIMARY KEY, name varchar(50), group_id int, creator varchar(100) , profile_status varchar(100), left_group int default 0," +
                " time DATETIME DEFAULT CURRENT_TIMESTAMP, thrash INTEGER DEFAULT 0)";

        db.execSQL(CREATE_GROUP_TABLE);

        // Positional layout: 0 id, 1 group_id, 2 uid, 3 name, 4 phone, 5 left_group, 6
        // sync_server, 7 time, 8 thrash. There is no uniqueness on group_id plus uid, so adding
        // the same contact to a group twice stores two rows.
        String CREATE_GROUP_MEMBER_TABLE = "CREATE TABLE " + TABLE_GROUP_MEMBER + "( id INTEGER PRIMARY KEY, group_id int, uid varchar (100), name varchar (100), phone varchar(50)," +
                " left_group int default 0, sync_server int default 0," +
                " time DATETIME DEFAULT CURRENT_TIMESTAMP, thrash INTEGER DEFAULT 0)";

        db.execSQL(CREATE_GROUP_MEMBER_TABLE);

    }

    /**
     * Every version increase is handled the same way: all eight tables are dropped, including the
     * profile tables that deleteUsers keeps, and onCreate rebuilds them empty. oldVersion and
     * newVersion are never consulted, so moving from 1 to 3 behaves exactly like moving from 2 to
     * 3.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SYNC);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOCTORS_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOSPITAL_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_MEMBER);


        // Create tables again
        onCreate(db);
    }

    /**
     * Replaces the stored doctor profile. Values are keyed by column name, so the parameter order
     * (dob, doi, dow, vehicle_make, vehicle_own) does not have to follow the table order. A null
     * argument is stored as SQL NULL.
     */
    public void addDoctorProfileData(String qualification, String role, String system_of_medicine,
                                     String address1, String address2, String consulting_time,
                                     String experience, String awards, String dob,
                                     String doi, String dow, String vehicle_make,
                                     String vehicle_own, String landphone, String club_memberships,
                                     String other_memberships, String longitude, String latitude) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("qualification", qualification);
        values.put("role", role);
        values.put("system_of_medicine", system_of_medicine);
        values.put("address1", address1);
        values.put("address2", address2);
        values.put("consulting_time", consulting_time);
        values.put("experience", experience);
        values.put("awards", awards);
        values.put("vehicle_own", vehicle_own);
        values.put("vehicle_make", vehicle_make);
        values.put("dob", dob);
        values.put("dow", dow);
        values.put("doi", doi);
        values.put("landphone", landphone);
        values.put("club_memberships", club_memberships);
        values.put("other_memberships", other_memberships);
        values.put("longitude", longitude);
        values.put("latitude", latitude);

        // The old row is removed before the insert and outside any transaction. If the insert does
        // not succeed, the table is left empty and getDoctorProfData then returns null.
        db.execSQL("delete from " + TABLE_DOCTORS_DATA);
        try {
            db.insert(TABLE_DOCTORS_DATA, null, values);
        } catch (Exception ex) {
            //
        }


    }

    /**
     * Returns null when the table is empty or when any read throws. Otherwise it builds the
     * profile from the first row, passing columns 0 to 17 in the order the table declares them.
     */
    public DoctorProfile getDoctorProfData() {

        DoctorProfile doctorProfile = null;
        try {

            String selectQuery = "select * from " + TABLE_DOCTORS_DATA;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {


                doctorProfile = new DoctorProfile(cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getString(10),
                        cursor.getString(11),
                        cursor.getString(12),
                        cursor.getString(13),
                        cursor.getString(14),
                        cursor.getString(15),
                        cursor.getString(16),
                        cursor.getString(17));
            }
        } catch (Exception ex) {
            //
        }

        return doctorProfile;

    }


    /**
     * Returns null for an empty table or any read error. Otherwise it builds a HospitalProfile
     * from the first row, using columns 0 to 10 in their declared order.
     */
    public HospitalProfile getHospitalProfData() {

        HospitalProfile hospitalProfile = null;
        try {
            String selectQuery = "select * from " + TABLE_HOSPITAL_DATA;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {

                hospitalProfile = new HospitalProfile(cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getString(10));
            }
        } catch (Exception ex) {
            //
        }

        return hospitalProfile;

    }

    /**
     * Uses the same replace pattern as the doctor profile, but neither the delete nor the insert
     * is inside a try. Any exception they raise therefore reaches the caller.
     */
    public void addHospitalProfileData(String address, String specialities, String amenities,
                                       String services, String contact, String contact_no, String fax,
                                       String website, String tpa, String longitude, String latitude) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("specialities", specialities);
        values.put("amenities", amenities);
        values.put("services", services);
        values.put("tpa", tpa);
        values.put("contact", contact);
        values.put("contact_no", contact_no);
        values.put("fax", fax);
        values.put("website", website);
        values.put("longitude", longitude);
        values.put("latitude", latitude);

        // Clearing first keeps the table at one row; without this delete, every save would add
        // another profile row.
        db.execSQL("delete from " + TABLE_HOSPITAL_DATA);
        db.insert(TABLE_HOSPITAL_DATA, null, values);

    }

    /**
     * Always inserts and never checks for an existing item. Calling it twice with one name stores
     * two rows, and getSyncItemDetails then reads whichever row the query returns first.
     */
    public void addSyncItem(String itemName, String status, String activeDate) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("item_name", itemName); // Name
        values.put("status", status); // status
        values.put("last_sync", activeDate); // last_sync
        db.insert(TABLE_SYNC, null, values);
    }

    /**
     * Changes existing rows only, so when no row matches itemName nothing is written. LIKE is
     * case-insensitive for ASCII and treats % and _ as wildcards: passing 'contacts' also updates
     * a row named 'CONTACTS'.
     */
    public void updateSyncItem(String itemName, String status, String activeDate) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("item_name", itemName);
        values.put("status", status);
        values.put("last_sync", activeDate);

        try {
            db.update(TABLE_SYNC, values, "item_name like ?",
                    new String[]{itemName});
        } catch (Exception ex) {
            //
        }
    }

    /**
     * Returns a map with the keys status and last_sync, read from indexes 2 and 3 of the first
     * matching row. It uses the same LIKE matching as updateSyncItem.
     */
    public HashMap<String, String> getSyncItemDetails(String itemName) {
        HashMap<String, String> syncItem = new HashMap<String, String>();
        String selectQuery = "SELECT  * FROM " + TABLE_SYNC + " where item_name like ? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{itemName});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            syncItem.put("status", cursor.getString(2));
            syncItem.put("last_sync", cursor.getString(3));

        } else {
            // With no matching row the map still has both keys: status SYNC_STATUS_RUN and an
            // empty last_sync. Callers can read the keys without a null check.
            syncItem.put("status", "SYNC_STATUS_RUN");
            syncItem.put("last_sync", "");
        }

        cursor.close();
        return syncItem;
    }

    /**
     * Only inserts and never updates an existing user. Because email is UNIQUE, a repeated email
     * makes insert return -1 and leaves the earlier row unchanged. The method returns nothing, so
     * the caller gets no sign of this.
     */
    public void addUser(String name, String email, String phone, String category, String uid, String profile_status, String created_at, String firebase_id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name); // Name
        values.put(KEY_EMAIL, email); // Email
        values.put(KEY_PHONE, phone); // Phone
        values.put(KEY_CATEGORY, category); // category
        values.put(KEY_UID, uid); // uid
        values.put(KEY_PROFILE_STATUS, profile_status); // profile status
        values.put(KEY_CREATED_AT, created_at); // Created At
        values.put(KEY_FIREBASE_ID, firebase_id); // firebase
        // Inserting Row
        db.insert(TABLE_USER, null, values);

    }

    /**
     * Clears the user, contacts, sync markers, chats, groups and group members. Profiles stay in
     * place.
     */
    public void deleteUsers() {
        // The tables stay and only their rows go. Because the id columns are plain INTEGER PRIMARY
        // KEY, emptying a table lets new rows start again at id 1.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_USER, null, null);
        db.delete(TABLE_CONTACT, null, null);
        db.delete(TABLE_SYNC, null, null);
        db.delete(this.TABLE_CHAT, null, null);
        db.delete(TABLE_GROUP, null, null);
        db.delete(TABLE_GROUP_MEMBER, null, null);
    }


    /**
     * Phones shorter than 10 characters are skipped. A null phone throws inside the try and is
     * swallowed, so no row is added. member_now, blocked and new_contact take their default of 0,
     * and no check is made for a row that already has the same number.
     */
    public void addContactPhoneAndName(String phone, String name) {

        try {
            if (phone.length() >= 10) {

                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                // Keeps only the last 10 characters. For example, '00441234567890' has 14
                // characters, so substring(4) stores '1234567890'. This trimmed form is what
                // isInsertUpdate and deleteMyPhone must receive to match.
                values.put(KEY_PHONE, phone.substring(phone.length() - 10)); // last 10 digits
                values.put(KEY_NAME, name); //name

                db.insert(TABLE_CONTACT, null, values);

            }
        } catch (Exception ex) {
            //
        }
    }


    /**
     * Inserts a contact already marked as a member (member_now 1), with an empty status. The phone
     * is trimmed to its last 10 characters, as in addContactPhoneAndName.
     */
    public void addContactPhoneNameId(String phone, String name, String uid) {

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            // There is no length check. A phone shorter than 10 characters gives substring a
            // negative index; the resulting exception is swallowed and no row is inserted.
            values.put(this.KEY_PHONE, phone.substring(phone.length() - 10));
            values.put(this.KEY_NAME, name);
            values.put(this.KEY_UID, uid);
            values.put(this.KEY_MEMBER_NOW, 1);
            values.put(this.KEY_PROFILE_STATUS, "");


            db.insert(TABLE_CONTACT, null, values);

        } catch (Exception ex) {

        }
    }

    /**
     * Uses an exact, case-sensitive match on phone. Only rows stored with exactly this string are
     * removed; for example, '1234567890' does not remove '+911234567890'.
     */
    public void deleteMyPhone(String phone) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.delete(TABLE_CONTACT, "phone=?",
                    new String[]{phone});
        } catch (Exception ex) {
            //
        }
    }

    /**
     * Returns every contact, members and non-members, in the order the query yields. Any exception
     * stops the loop, and the contacts gathered so far, possibly none, are returned.
     */
    public ArrayList<Contact> getContactsAll() {
        ArrayList<Contact> contactsList_ = new ArrayList<Contact>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_CONTACT;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    // Each contact is built from id, name, phone and profile_status, then
                    // member_now > 0 as a boolean, then uid, then new_contact > 0 as a boolean,
                    // and last_sync last. Column 7 (blocked) is not read.
                    Contact contact = new Contact(
                            Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            Integer.parseInt(cursor.getString(4)) > 0 ? true : false,
                            cursor.getString(5),
                            Integer.parseInt(cursor.getString(8)) > 0 ? true : false,
                            cursor.getString(6)
                    );

                    contactsList_.add(contact);

                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {
            //
        }
        return contactsList_;

    }

    /**
     * Updates name, member flag, status, uid and last_sync on the row whose id equals
     * contact.getId(); the phone is left unchanged. An id that matches no row changes nothing.
     */
    public void updateContact(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName()); // Name
        values.put(KEY_MEMBER_NOW, contact.getMemberNow() ? 1 : 0);
        values.put(KEY_PROFILE_STATUS, contact.getStatus());
        values.put(KEY_UID, contact.getUid());
        values.put(KEY_SYNC_CONTACT, contact.getLastSync());

        Calendar calendar = Calendar.getInstance();
        // Long.parseLong runs outside the try. If getLastSync is null or not numeric, a
        // NumberFormatException reaches the caller before any write happens.
        calendar.setTimeInMillis(Long.parseLong(contact.getLastSync()));
        try {
            db.update(TABLE_CONTACT, values, KEY_ID + "=" + contact.getId(), null);
        } catch (Exception ex) {
            //
        }

    }

    /**
     * Builds one list: member contacts sorted by name first, then one entry for each groups row.
     * Each read has its own try, so a failure while reading contacts still lets the groups be
     * appended.
     */
    public ArrayList<Contact> getContactAllMembers() {
        ArrayList<Contact> contactsList_ = new ArrayList<Contact>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_CONTACT + " where member_now = 1 order by name";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    Contact contact = new Contact(
                            Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            Integer.parseInt(cursor.getString(4)) > 0 ? true : false,
                            cursor.getString(5),
                            Integer.parseInt(cursor.getString(8)) > 0 ? true : false,
                            cursor.getString(6)
                    );

                    contactsList_.add(contact);

                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {
            //
        }
        // Groups are appended after all contacts, in the order the unordered query returns them,
        // rather than being merged into the name order.
        try {

            String selectQuery_ = "SELECT  * FROM " + TABLE_GROUP;
            SQLiteDatabase db_ = this.getReadableDatabase();
            Cursor cursor_ = db_.rawQuery(selectQuery_, null);

            if (cursor_.moveToFirst()) {
                do {
                    // Index 2 is group_id. The group is looked up again so it takes the Contact
                    // form built by getGroupForChatRoom, and a null result is skipped.
                    Contact contact = getGroupForChatRoom(cursor_.getString(2));
                    if (contact != null) {
                        contactsList_.add(contact);
                    }

                } while (cursor_.moveToNext());

            }

            cursor_.close();
        } catch (Exception ex) {
            //
        }

        return contactsList_;

    }


    /**
     * Runs the same member-only, name-sorted query as getContactAllMembers but does not append any
     * groups.
     */
    public ArrayList<Contact> getContactAllPersonalMembers() {
        ArrayList<Contact> contactsList_ = new ArrayList<Contact>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_CONTACT + " where member_now = 1 order by name";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    Contact contact = new Contact(
                            Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            Integer.parseInt(cursor.getString(4)) > 0 ? true : false,
                            cursor.getString(5),
                            Integer.parseInt(cursor.getString(8)) > 0 ? true : false,
                            cursor.getString(6)
                    );

                    contactsList_.add(contact);

                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {
            //
        }
        return contactsList_;

    }

    /**
     * Returns contacts whose member_now is 0, sorted by name. Examples are rows added by
     * addContactPhoneAndName, until updateContact sets the flag to 1.
     */
    public ArrayList<Contact> getContactAllNonMembers() {
        ArrayList<Contact> contactsList_ = new ArrayList<Contact>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_CONTACT + " where member_now = 0 order by name";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    Contact contact = new Contact(
                            Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            Integer.parseInt(cursor.getString(4)) > 0 ? true : false,
                            cursor.getString(5),
                            Integer.parseInt(cursor.getString(8)) > 0 ? true : false,
                            cursor.getString(6)
                    );

                    contactsList_.add(contact);

                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {
            //
        }
        return contactsList_;

    }

    /**
     * Returns the content of the newest message in the conversation that is not in the bin. Rows
     * come in ascending time order and each loop pass overwrites statusText, so the last row wins.
     * An empty conversation returns ''.
     */
    public String getChatStatusText(String remotePhone, String category) {
        String statusText = "";
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " where ( " + KEY_GROUP_NUMBER + " like ? or " + KEY_CHAT_SENDER + " like ? ) and " + KEY_MESSAGE_CATEGORY + " like 'PERSONAL' and thrash = 0 order by time";
            String[] selectArgs = new String[]{remotePhone, remotePhone};
            // The comparison is exact and case-sensitive, and any other value takes the personal
            // query. A null category throws here inside the try, so the method returns ''.
            if (category.equals("GROUP")) {
                selectQuery = "SELECT  * FROM " + TABLE_CHAT + " where " + KEY_GROUP_NUMBER + " like ? and " + KEY_MESSAGE_CATEGORY + " like 'GROUP' and thrash = 0 order by time";
                selectArgs = new String[]{remotePhone};
            }

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, selectArgs);
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    String message_content = cursor.getString(6);
                    String sender = cursor.getString(2);
                    String receiver = cursor.getString(3);
                    String remote_phone = sender.equals(remotePhone) ? receiver : sender;

                    String message_type = cursor.getString(5);
                    // Media messages report a fixed label instead of their stored content. For
                    // example, a row of type IMAGE yields 'Image'.
                    if (message_type.equals("IMAGE")) {
                        message_content = "Image";
                    } else if (message_type.equals("VIDEO")) {
                        message_content = "Video";
                    }


                    statusText = message_content;


                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {
            //
        }
        return statusText;

    }


    /**
     * Builds the recent-conversations list in three passes that share contactNumber, so each
     * conversation key is added once and the first pass to meet it fixes its place. Pass one reads
     * MESSAGE_INQUEUE rows and pass two reads all other rows, both newest first by id and
     * excluding the bin. Pass three adds groups that have no messages.
     */
    public ArrayList<Contact> getContactRecent(String my_number) {

        ArrayList<Contact> contactList = new ArrayList<Contact>();
        // Holds the conversation keys already emitted. contains scans the list linearly, so the
        // cost grows with the number of messages times the number of conversations.
        List<String> contactNumber = new ArrayList<String>();

        Set<String> hset = new HashSet<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " where delivery_status LIKE 'MESSAGE_INQUEUE' and thrash = 0 order by id desc";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    String message_content = cursor.getString(6);
                    String message_type = cursor.getString(5);

                    if (message_type.equals("IMAGE")) {
                        message_content = "Image";
                    }
                    if (message_type.equals("VIDEO")) {
                        message_content = "Video";
                    }

                    // Index 10 is category. A null category throws here, inside the pass's try,
                    // and ends that pass with the entries collected so far; the next pass still
                    // runs.
                    Boolean isGroup = cursor.getString(10).equals("GROUP");

                    String uid = "";

                    // Group messages are keyed by group_number, and personal ones by the other
                    // party. With my_number 'A', a row sent from A to B and a row sent from B to A
                    // both give the key 'B', so only the newer one is used.
                    if (isGroup) {
                        uid = cursor.getString(11);
                    } else if (cursor.getString(2).equals(my_number)) {
                        uid = cursor.getString(3);
                    } else {
                        uid = cursor.getString(2);
                    }


                    if (!contactNumber.contains(uid)) {

                        contactNumber.add(uid);

                        Contact contact = null;
                        if (isGroup) {
                            contact = getGroupForChatRoom(cursor.getString(11));
                        } else {
                            // Passing message_content makes the contact's status the newest
                            // message of this conversation within the pass, because rows arrive
                            // newest first and later rows with the same key are skipped.
                            contact = getContactForChatRoom(uid, message_content);
                        }
                        // An unknown personal partner still gets an entry named 'Unknown', with
                        // partner_phone as its phone and last sync '-1'. A group with no groups
                        // row is dropped, but its key stays in contactNumber, so the later passes
                        // skip it too.
                        if (contact == null) {
                            if (!isGroup) {
                                contact = new Contact(0,
                                        "Unknown",
                                        cursor.getString(4),
                                        message_content,
                                        true,
                                        uid,
                                        true, "-1");
                                contactList.add(contact);
                            }
                        } else {
                            contactList.add(contact);
                        }
                    }

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            //
        }

        try {
            // Uses the same mapping for every other delivery status. Conversations already added
            // in pass one keep their place above these.
            String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " where delivery_status NOT LIKE 'MESSAGE_INQUEUE'  and thrash = 0 order by id desc";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    String message_content = cursor.getString(6);

                    String message_type = cursor.getString(5);
                    if (message_type.equals("IMAGE")) {
                        message_content = "Image";
                    }
                    if (message_type.equals("VIDEO")) {
                        message_content = "Video";
                    }

                    Contact contact = null;

                    Boolean isGroup = cursor.getString(10).equals("GROUP");

                    String uid = "";

                    if (isGroup) {
                        uid = cursor.getString(11);
                    } else if (cursor.getString(2).equals(my_number)) {
                        uid = cursor.getString(3);
                    } else {
                        uid = cursor.getString(2);
                    }


                    if (!contactNumber.contains(uid)) {

                        contactNumber.add(uid);

                        if (isGroup) {
                            contact = getGroupForChatRoom(cursor.getString(11));
                        } else {

                            contact = getContactForChatRoom(uid, message_content);
                        }


                        if (contact == null) {
                            if (!isGroup) {

                                contact = new Contact(0,
                                        "Unknown",
                                        cursor.getString(4),
                                        message_content,
                                        true,
                                        uid,
                                        true, "-1");
                                contactList.add(contact);
                            }
                        } else {
                            contactList.add(contact);
                        }
                    }

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            //
        }

        try {
            // Adds groups that have no chat rows. Index 2 is group_id, the same value that pass
            // one and pass two use as the key for group messages.
            String selectQuery = "SELECT  * FROM " + TABLE_GROUP;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    Contact contact = null;
                    String uid = cursor.getString(2);
                    if (!contactNumber.contains(uid)) {
                        contact = getGroupForChatRoom(cursor.getString(2));
                        contactNumber.add(uid);
                        if (contact != null) {
                            contactList.add(contact);
                        }
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            //
        }

        return contactList;
    }


    /**
     * Updates profile_status on the user row with exactly this uid. If no row matches, nothing
     * changes.
     */
    public void updateStatus(String status, String uid) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PROFILE_STATUS, status);
        db.update(TABLE_USER, values, KEY_UID + "=?", new String[]{uid});
    }

    /**
     * Returns how many contacts have exactly this phone, or 0 when none do. The match is exact, so
     * it only finds the 10-character form the add methods store.
     */
    public int isInsertUpdate(String phone) {

        String countQuery = "select count(*) from " + TABLE_CONTACT
                + " where " + KEY_PHONE + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{phone});
        if (cursor.moveToFirst()) {
            return cursor.getInt(0);
        } else {
            cursor.close();
            return 0;
        }

    }

    /**
     * Sets last_sync on every contact whose phone matches by LIKE. The match ignores ASCII case,
     * and % or _ in the argument act as wildcards.
     */
    public void updateContactSync(String phone, String lastSync) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SYNC_CONTACT, lastSync);

        db.update(TABLE_CONTACT, values, KEY_PHONE + " like ?", new String[]{phone});
    }


    /**
     * Sets firebase_id on each user row whose uid matches by LIKE. If no row matches, nothing is
     * written.
     */
    public void updateFirebaseId(String fid, String uid) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_FIREBASE_ID, fid);

        db.update(TABLE_USER, values, KEY_UID + " like ?", new String[]{uid});
    }


    /**
     * Matches on the local row id with LIKE. The integer id is compared as text, so '42' matches
     * id 42 but not 142.
     */
    public void updateChatMessageId(String chatId, String messageId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CHAT_MESSAGE_ID, messageId);

        db.update(TABLE_CHAT, values, KEY_ID + " like ?", new String[]{chatId});
    }

    /**
     * Returns the MESSAGE_INQUEUE rows from senderNumber that are not in the bin, in no specified
     * order. On any exception, the rows read so far are returned.
     */
    public ArrayList<MemberChat> getPendingMessages(String senderNumber) {
        SQLiteDatabase db;
        Cursor cursor;
        ArrayList<MemberChat> chat_list = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " WHERE " + KEY_CHAT_DELIVERY_STATUS + " LIKE 'MESSAGE_INQUEUE' AND " + KEY_CHAT_SENDER + " LIKE ? and thrash = 0";
        try {
            db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{senderNumber});
            cursor.moveToFirst();
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(0);
                    String messageId = cursor.getString(1);
                    // The returned sender is the argument, not column 2. A LIKE match such as a
                    // wildcard pattern therefore reports the pattern as the sender.
                    String sender = senderNumber;
                    String receiver = cursor.getString(3);

                    String type = cursor.getString(5);
                    String content = cursor.getString(6);
                    String deliveryStatus = cursor.getString(7);
                    String time = cursor.getString(8);
                    String category = cursor.getString(10);
                    String phone = cursor.getString(12);


                    MemberChat chat = new MemberChat(id, messageId, sender, receiver, type, content, deliveryStatus, time, phone, category);

                    chat_list.add(chat);

                } while (cursor.moveToNext());

            }

            cursor.close();
            return chat_list;
        } catch (Exception ex) {

        }
        return chat_list;
    }


    /**
     * rawQuery runs outside the try, so database errors reach the caller. The result is null when
     * no row has this id.
     */
    public MemberChat getChat(String chatId) {
        SQLiteDatabase db;
        Cursor cursor;
        String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " WHERE id = ?";
        db = this.getReadableDatabase();
        cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(chatId)});

        MemberChat chat = null;
        try {
            // When the cursor is empty, moveToFirst returns false and the next getString throws.
            // The catch leaves chat as null.
            cursor.moveToFirst();
            String messageId = cursor.getString(1);
            String sender = cursor.getString(2);
            String receiver = cursor.getString(3);
            String type = cursor.getString(5);
            String content = cursor.getString(6);
            String deliveryStatus = cursor.getString(7);
            String time = cursor.getString(8);
            String category = cursor.getString(10);
            String phone = cursor.getString(12);
            chat = new MemberChat(chatId, messageId, sender, receiver, type, content, deliveryStatus, time, phone, category);
        } catch (Exception ex) {

        }
        cursor.close();
        return chat;
    }

    /**
     * Replaces the content of the row whose id matches, using the same LIKE id matching as
     * updateChatMessageId.
     */
    public void updateChatMessageContent(String chatId, String strContent) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CHAT_CONTENT, strContent);

        db.update(TABLE_CHAT, values, KEY_ID + " like ?", new String[]{chatId});
    }


    /**
     * Marks the message as binned by setting thrash to 1. The conversation queries and
     * countNonReadMessages then skip it and getBinItems lists it. The row stays until cleanChatBin
     * removes it.
     */
    public void moveChatBin(String chatId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CHAT_THRASH, "1");
        db.update(TABLE_CHAT, values, KEY_ID + " like ?", new String[]{chatId});
    }

    /**
     * Deletes the row permanently by exact id, whether or not it is in the bin.
     */
    public void cleanChatBin(String key_id) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_CHAT, "id =?", new String[]{key_id});
    }

    /**
     * Deletes every chat row sent by or to number, whether or not it is binned. This includes
     * GROUP rows whose sender matches. LIKE makes the match case-insensitive, and wildcards in
     * number widen it.
     */
    public void discardMesage(String number) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_CHAT, KEY_CHAT_SENDER + " like ? or " + KEY_CHAT_RECEIVER + " like ?", new String[]{number, number});
    }


    /**
     * Sets delivery_status on the row with exactly this id. An unknown id changes nothing.
     */
    public void updateDeliveryStatus(String delivery_status, String chatId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CHAT_DELIVERY_STATUS, delivery_status);
        db.update(TABLE_CHAT, values, KEY_ID + "=?", new String[]{chatId});
    }


    /**
     * Counts MESSAGE_RECEIVER_ONHOLD rows addressed to remotePhone and sent by someone else.
     * Unlike countNonReadMessages, it ignores category and also counts binned rows.
     */
    public int isNonReadMessages(String remotePhone) {
        String selectQuery = "select count(*) from " + TABLE_CHAT
                + " where " + KEY_CHAT_DELIVERY_STATUS + " like ? and " + KEY_CHAT_RECEIVER + " like ? and " + KEY_CHAT_SENDER + " not like ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"MESSAGE_RECEIVER_ONHOLD", remotePhone, remotePhone});
        int non_read_msg = 0;
        if (cursor.moveToFirst()) {
            non_read_msg = cursor.getInt(0);
        }

        cursor.close();
        return non_read_msg;

    }

    /**
     * In the personal case it counts on-hold rows sent by remotePhone; in the group case, on-hold
     * rows whose group_number matches. Rows in the bin are excluded, and the ORDER BY does not
     * change the count.
     */
    public int countNonReadMessages(String remotePhone, String category) {
        SQLiteDatabase db;
        Cursor cursor;
        String selectQuery = "SELECT  count(*) FROM " + TABLE_CHAT + " where delivery_status like ? and sender like ?  and category like 'PERSONAL' and thrash = 0 order by id";
        if (category.equals("GROUP")) {
            selectQuery = "SELECT  count(*) FROM " + TABLE_CHAT + " where delivery_status like ? and group_number like ? and category like 'GROUP' and thrash = 0 order by id";
        }
        db = this.getReadableDatabase();
        cursor = db.rawQuery(selectQuery, new String[]{"MESSAGE_RECEIVER_ONHOLD", String.valueOf(remotePhone)});
        int count_messages = 0;
        if (cursor.moveToFirst()) {
            count_messages = cursor.getInt(0);

        }
        cursor.close();
        return count_messages;
    }

    /**
     * Looks up rows by message_id and reads the local id of the first match. Ids assigned by
     * insert start at 1, so any match returns true and no match leaves 0 and returns false.
     */
    public boolean isChatExists(String messageId) {

        String countQuery = "select * from " + TABLE_CHAT
                + " where " + KEY_CHAT_MESSAGE_ID + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{messageId});
        int chatRowId = 0;
        if (cursor.moveToFirst()) {
            chatRowId = cursor.getInt(0);
        }

        cursor.close();

        return chatRowId > 0;

    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert reports a failure, or 0 if it
     * throws. time must not be null, because equals is called on it.
     */
    public long addChat(int messageId, String sender, String receiver,
                        String partnerPhone, String type, String content, String deliveryStatus,
                        String time, String category, String group_number, String phone) {
        long id = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CHAT_MESSAGE_ID, messageId);
        values.put(KEY_CHAT_SENDER, sender);
        values.put(KEY_CHAT_RECEIVER, receiver);
        values.put(KEY_PHONE_REMOTE, partnerPhone);
        values.put(KEY_CHAT_TYPE, type);
        values.put(KEY_CHAT_CONTENT, content);
        values.put(KEY_CHAT_DELIVERY_STATUS, deliveryStatus);

        // Leaving the column out lets DEFAULT CURRENT_TIMESTAMP apply. Storing '' instead would
        // put the row before every real time when sorting.
        if (!time.equals("")) {
            values.put(KEY_CHAT_TIME, time);
        }
        values.put(KEY_MESSAGE_CATEGORY, category);
        values.put(KEY_GROUP_NUMBER, group_number);
        values.put(KEY_PHONE, phone);
        try {
            id = db.insert(TABLE_CHAT, null, values);
        } catch (Exception ex) {
            //
        }
        return id;
    }


    /**
     * Returns the messages of one conversation that are not in the bin, in insertion order by id.
     * There is no try, so errors reach the caller.
     */
    public ArrayList<MemberChat> getChatRoom(String remotePhone, String category) {
        ArrayList<MemberChat> chat_list = new ArrayList<MemberChat>();
        // A personal conversation includes every row in which remotePhone is either the receiver
        // or the sender.
        String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " where ( " + KEY_CHAT_RECEIVER + " like ? or " + KEY_CHAT_SENDER + " like ? ) and " + KEY_MESSAGE_CATEGORY + " like 'PERSONAL' and thrash = 0 order by id";
        String[] selectArgs = new String[]{remotePhone, remotePhone};

        // Only the exact string GROUP selects the group query, and a null category throws to the
        // caller. Each MemberChat then receives this argument as its category, not the stored
        // column value.
        if (category.equals("GROUP")) {
            selectQuery = "SELECT  * FROM " + TABLE_CHAT + " where " + KEY_GROUP_NUMBER + " like ? and " + KEY_MESSAGE_CATEGORY + " like 'GROUP' and thrash = 0 order by id";
            selectArgs = new String[]{remotePhone};
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectArgs);
        if (cursor.moveToFirst()) {

        do {

            int id = Integer.parseInt(cursor.getString(0));
            String message_id = cursor.getString(1);
            String sender = cursor.getString(2);
            String receiver = cursor.getString(3);
            String type = cursor.getString(5);
            String message_content = cursor.getString(6);
            String delivery_status = cursor.getString(7);


            String time = cursor.getString(8);

            String phone = cursor.getString(12);


            MemberChat chat = new MemberChat("" + id, message_id, sender, receiver, type, message_content, delivery_status, time, phone, category);

            chat_list.add(chat);

        } while (cursor.moveToNext());
        }

        cursor.close();

        return chat_list;

    }


    /**
     * Uses the same selection as getChatRoom, limited to MESSAGE_RECEIVER_ONHOLD rows and ordered
     * by time rather than id. It returns only the messages of the conversation still on hold.
     */
    public ArrayList<MemberChat> getChatRoomLive(String remotePhone, String category) {
        ArrayList<MemberChat> chat_list = new ArrayList<MemberChat>();
        String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " where ( " + KEY_CHAT_RECEIVER + " like ? or " + KEY_CHAT_SENDER + " like ? ) and " + KEY_MESSAGE_CATEGORY + " like 'PERSONAL' and thrash = 0 and " + KEY_CHAT_DELIVERY_STATUS + " like 'MESSAGE_RECEIVER_ONHOLD'  order by time";
        String[] selectArgs = new String[]{remotePhone, remotePhone};

        if (category.equals("GROUP")) {
            selectQuery = "SELECT  * FROM " + TABLE_CHAT + " where " + KEY_GROUP_NUMBER + " like ? and " + KEY_MESSAGE_CATEGORY + " like 'GROUP' and thrash = 0 and " + KEY_CHAT_DELIVERY_STATUS + " like 'MESSAGE_RECEIVER_ONHOLD' order by time";
            selectArgs = new String[]{remotePhone};
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectArgs);
        if (cursor.moveToFirst()) {

        do {

            int id = Integer.parseInt(cursor.getString(0));
            String message_id = cursor.getString(1);
            String sender = cursor.getString(2);
            String receiver = cursor.getString(3);
            String type = cursor.getString(5);
            String message_content = cursor.getString(6);
            String delivery_status = cursor.getString(7);

            String time = cursor.getString(8);

            String phone = cursor.getString(12);


            MemberChat chat = new MemberChat("" + id, message_id, sender, receiver, type, message_content, delivery_status, time, phone, category);

            chat_list.add(chat);

        } while (cursor.moveToNext());
        }

        cursor.close();

        return chat_list;

    }


    /**
     * Returns the delivery_status of the row with exactly this id, or '' when no such row exists.
     */
    public String getChatStatus(String id) {
        String strStatus = "";
        String countQuery = "select delivery_status from " + TABLE_CHAT
                + " where " + KEY_ID + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{id});
        if (cursor.moveToFirst()) {
            strStatus = cursor.getString(0);
        } else {
            cursor.close();
        }

        return strStatus;
    }


    /**
     * Lists binned rows (thrash = 1) from every conversation, in no specified order. Each
     * MemberChat gets an empty string as its category.
     */
    public ArrayList<MemberChat> getBinItems() {
        ArrayList<MemberChat> chat_list = new ArrayList<MemberChat>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " WHERE " + KEY_CHAT_THRASH + " = 1";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(0);
                    String messageId = cursor.getString(1);
                    String sender = cursor.getString(2);
                    String receiver = cursor.getString(3);

                    String type = cursor.getString(5);
                    String content = cursor.getString(6);
                    String deliveryStatus = cursor.getString(7);
                    String time = cursor.getString(8);

                    String phone = cursor.getString(11);


                    MemberChat chat = new MemberChat(id, messageId, sender, receiver, type, content, deliveryStatus, time, phone, "");

                    chat_list.add(chat);

                } while (cursor.moveToNext());

            }

            cursor.close();
        } catch (Exception ex) {

        }
        return chat_list;

    }


    /**
     * Counts chat rows whose content matches filename by LIKE, binned rows included. A result of 0
     * means no message refers to that content; wildcards in filename widen the match.
     */
    public int isFileNeedMore(String filename) {
        String selectQuery = "select count(*) from " + TABLE_CHAT + " where " + KEY_CHAT_CONTENT + " like ? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{filename});
        int messagesWithFile = 0;
        if (cursor.moveToFirst()) {
            messagesWithFile = cursor.getInt(0);
        }

        return messagesWithFile;

    }

    /**
     * Returns the local id of the first contact whose uid matches by LIKE, or 0 when none does.
     */
    public int getContactId(String uid) {
        String selectQuery = "select * from " + TABLE_CONTACT + " where " + KEY_UID + " like ? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{uid});
        int contactId = 0;
        if (cursor.moveToFirst()) {
            contactId = cursor.getInt(0);
        }

        return contactId;

    }


    /**
     * Matches uid exactly and returns true as soon as one row is found.
     */
    public boolean isContactExists(String uid) {
        String countQuery = "select * from " + TABLE_CONTACT + " where " + KEY_UID + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{uid});
        if (cursor.moveToFirst()) {
            return true;
        } else {
            cursor.close();
            return false;
        }

    }

    /**
     * Sets new_contact to 1 on every contact with exactly this uid. The readers then report this
     * as the second boolean passed to Contact.
     */
    public void updateContactNew(String uid) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CONTACT_ADD_NEW, 1);

        db.update(TABLE_CONTACT, values, KEY_UID + "=?", new String[]{uid});
    }


    /**
     * Searches member contacts by a substring of their name, sorted by name. It returns an empty
     * list if nothing matches or the query fails.
     */
    public ArrayList<Contact> searchContact(String keyword) {
        ArrayList<Contact> contactsList = new ArrayList<Contact>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_CONTACT + " where name like ? and member_now = 1 order by name";

            SQLiteDatabase db = this.getReadableDatabase();
            // The keyword is wrapped in %, so 'lab' matches 'City Lab' and 'LABS' alike, since
            // LIKE ignores ASCII case. A null keyword becomes the text 'null'.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + keyword + "%"});
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    Contact contact = new Contact(
                            Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            Integer.parseInt(cursor.getString(4)) > 0 ? true : false,
                            cursor.getString(5),
                            Integer.parseInt(cursor.getString(8)) > 0 ? true : false,
                            cursor.getString(6)
                    );

                    contactsList.add(contact);

                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {
            //
        }
        return contactsList;

    }


    /**
     * Returns the new row id. A failure gives -1 from insert, or 0 when the catch runs. It does
     * not check for an existing group_id; isGroupExists counts rows that have one.
     */
    public long addGroup(String name, String groupId, String creator) {


        long id = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_GROUP_CREATE, creator);
        values.put(KEY_GROUP_ID, groupId);


        try {
            id = db.insert(TABLE_GROUP, null, values);
        } catch (Exception ex) {
            Log.e("jdoe ccv ag", ex.getMessage());
            id = 0;
        }
        return id;
    }

    /**
     * Removes every member row of the group, whether or not it was synced. Rows added afterwards
     * start again at sync_server 0.
     */
    public void cleanGroupMembers(String groupId) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            //Delete all the members before adding them. This is in case of group updating
            //we will delete all the members and add the remaining members
            db.delete(TABLE_GROUP_MEMBER, "group_id=?", new String[]{groupId});

        } catch (Exception ex) {
        }
    }

    /**
     * The id argument is stored as group_id. sync_server starts at 0, so the new row appears in
     * getGroupMembersSync until updateSyncGroupMember marks it.
     */
    public long addGroupMember(String id, Contact contact) {
        long row = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("group_id", id);
        values.put(this.KEY_UID, contact.getUid());
        values.put(this.KEY_NAME, contact.getName());
        values.put(this.KEY_PHONE, contact.getPhoneNumber());

        try {
            row = db.insert(TABLE_GROUP_MEMBER, null, values);
        } catch (Exception ex) {
            //
        }
        return row;
    }

    /**
     * Returns the group_member rows with sync_server 0, in no specified order. Any exception stops
     * the loop and returns the members collected so far.
     */
    public ArrayList<GroupMember> getGroupMembersSync() {
        ArrayList<GroupMember> contactsList_ = new ArrayList<GroupMember>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_GROUP_MEMBER + " where sync_server = 0";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {

                    GroupMember groupMember = new GroupMember();
                    groupMember.setId(Integer.parseInt(cursor.getString(0)));
                    // group_id is parsed as an int, so a row with a non-numeric group_id throws
                    // here and ends the read.
                    groupMember.setGroupId(Integer.parseInt(cursor.getString(1)));
                    groupMember.setGroupMemberId(cursor.getString(2));
                    groupMember.setName(cursor.getString(3));
                    groupMember.setSyncServer(Integer.parseInt(cursor.getString(6)));
                    groupMember.setDateTime(cursor.getString(7));
                    groupMember.setPhone(cursor.getString(4));


                    contactsList_.add(groupMember);

                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {
            //
        }

        return contactsList_;
    }


    /**
     * Marks one group_member row as synced by its local id. An id with no row changes nothing.
     */
    public void updateSyncGroupMember(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(this.KEY_SERVER_SYNC, 1);

        try {
            db.update(TABLE_GROUP_MEMBER, values, KEY_ID + " = ?", new String[]{"" + id});
        } catch (Exception ex) {
        }
    }

    /**
     * Returns every groups row as a Contact: the name, the fixed phone text 'This is a Group',
     * profile_status as the status, group_id as the uid, both booleans false, and an empty last
     * sync.
     */
    public ArrayList<Contact> getGroupForChatRoom() {
        ArrayList<Contact> contactsList_ = new ArrayList<Contact>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_GROUP;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    Contact contact = new Contact(
                            Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1),
                            "This is a Group",
                            cursor.getString(4),
                            false,
                            cursor.getString(2),
                            false, ""
                    );

                    contactsList_.add(contact);

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            //
        }
        return contactsList_;
    }


    /**
     * Builds the same Contact form for a single group_id. It returns null when no row matches or a
     * read fails; if several rows match, the loop keeps the last one.
     */
    public Contact getGroupForChatRoom(String groupId) {
        Contact contact = null;
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_GROUP + " where group_id = ?";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{groupId});
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {

                    contact = new Contact(
                            Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1),
                            "This is a Group",
                            cursor.getString(4),
                            false,
                            cursor.getString(2),
                            false, ""
                    );


                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            Log.e("jdoe ccv", ex.getMessage());
        }
        return contact;
    }

    /**
     * Finds a contact by uid with LIKE and replaces its stored status with message_content, so the
     * caller can show the latest message. It returns null when nothing matches, and keeps the last
     * row when several do.
     */
    public Contact getContactForChatRoom(String uid, String message_content) {

        Contact contact = null;
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_CONTACT + " where " + KEY_UID + " like ?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{uid});
            cursor.moveToFirst();
            if (cursor.moveToFirst()) {
                do {

                    contact = new Contact(
                            Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1),
                            cursor.getString(2),
                            message_content,
                            Integer.parseInt(cursor.getString(4)) > 0 ? true : false,
                            cursor.getString(5),
                            Integer.parseInt(cursor.getString(8)) > 0 ? true : false,
                            cursor.getString(6)
                    );


                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception ex) {

        }
        return contact;
    }

    /**
     * Returns the name of the first contact with exactly this uid, or '' when none exists.
     */
    public String getNameFromUid(String uid) {
        String name = "";

        String countQuery = "select name from " + TABLE_CONTACT + " where " + KEY_UID + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{uid});

        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        } else {
            cursor.close();
        }


        return name;

    }

    /**
     * Returns the stored phone, the trimmed 10-character form, of the first contact with exactly
     * this uid, or '' when none exists.
     */
    public String getPhoneFromUid(String uid) {
        String phone = "";

        String countQuery = "select phone from " + TABLE_CONTACT + " where " + KEY_UID + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{uid});

        if (cursor.moveToFirst()) {
            phone = cursor.getString(0);
        } else {
            cursor.close();
        }


        return phone;

    }


    /**
     * Returns true when at least one groups row has exactly this group_id.
     */
    public boolean isGroupExists(String groupToken) {

        String countQuery = "select count(*) from " + TABLE_GROUP
                + " where " + KEY_GROUP_ID + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{groupToken});
        int groupCount = 0;
        if (cursor.moveToFirst()) {
            groupCount = cursor.getInt(0);
        }

        cursor.close();

        if (groupCount > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Sets profile_status on every groups row whose group_id matches by LIKE. getGroupStatus reads
     * it back from index 4.
     */
    public void updateGroupStatus(String groupId, String strStatus) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(this.KEY_PROFILE_STATUS, strStatus);

        db.update(this.TABLE_GROUP, values, KEY_GROUP_ID + " like ?", new String[]{groupId});

    }

    /**
     * Returns the name at index 1 of the first group with this group_id, or '' if there is none or
     * the read fails.
     */
    public String getGroupName(String groupId) {
        String name = "";

        try {
            String selectQuery = "SELECT  * FROM " + this.TABLE_GROUP + " where " + this.KEY_GROUP_ID + " = ?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{groupId});
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                name = cursor.getString(1);
            } else {
                cursor.close();
            }
        } catch (Exception ex) {
            //
        }

        return name;
    }


    /**
     * Returns profile_status at index 4 of the first matching group, or '' when no group matches
     * or the read fails.
     */
    public String getGroupStatus(String groupId) {
        String status = "";
        try {
            String selectQuery = "SELECT  * FROM " + this.TABLE_GROUP + " where " + this.KEY_GROUP_ID + " = ?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{groupId});
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                status = cursor.getString(4);
            } else {
                cursor.close();
            }
        } catch (Exception ex) {
            //
        }

        return status;
    }


    /**
     * Builds a Contact for each member row: id, name from index 3, phone from index 4, an empty
     * status, member true, and uid from index 2. The second boolean is true when the uid has no
     * row in contacts. isContactExists runs one extra query for each member.
     */
    public ArrayList<Contact> getGroupMembersList(String groupId) {
        ArrayList<Contact> contactList = new ArrayList<Contact>();
        try {

            String selectQuery = "SELECT  * FROM " + this.TABLE_GROUP_MEMBER + " where " + this.KEY_GROUP_ID + " = ?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{groupId});
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    Contact contact = new Contact(
                            Integer.parseInt(cursor.getString(0)),
                            cursor.getString(3),
                            cursor.getString(4),
                            "",
                            true,
                            cursor.getString(2),
                            !isContactExists(cursor.getString(2)), ""
                    );

                    contactList.add(contact);

                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {

        }
        return contactList;

    }


    /**
     * Returns member contacts not yet in the given group, sorted by name.
     */
    public ArrayList<Contact> getContactAllNonMembersInGroup(String groupId) {
        ArrayList<Contact> contactsList_ = new ArrayList<Contact>();
        try {
            // The NOT IN subquery follows SQL null rules: if any member row of the group has a
            // null uid, the condition is never true and no contacts are returned.
            String selectQuery = "SELECT  * FROM " + TABLE_CONTACT + " where member_now = 1 and " + KEY_UID + " not in (select " + this.KEY_UID + " from " + this.TABLE_GROUP_MEMBER + " where " + this.KEY_GROUP_ID + " = ?) order by name";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{groupId});
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    Contact contact = new Contact(
                            Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            Integer.parseInt(cursor.getString(4)) > 0 ? true : false,
                            cursor.getString(5),
                            Integer.parseInt(cursor.getString(8)) > 0 ? true : false,
                            cursor.getString(6)
                    );

                    contactsList_.add(contact);

                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {
            //
        }
        return contactsList_;

    }

    /**
     * Returns true only when a row has exactly this group_id and exactly this creator.
     */
    public boolean isGroupAdmin(String groupId, String groupCreator) {

        String selectQuery = "select count(*) from " + TABLE_GROUP
                + " where " + KEY_GROUP_ID + " = ? and " + KEY_GROUP_CREATE + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{groupId, groupCreator});
        int is_exist = 0;
        if (cursor.moveToFirst()) {
            is_exist = cursor.getInt(0);
        }

        cursor.close();

        return is_exist > 0;

    }

    /**
     * Removes only the groups row. Its group_member rows and GROUP chat rows remain, and
     * getContactRecent then drops those conversations because getGroupForChatRoom finds no group.
     */
    public void deleteGroup(String groupToken) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.delete(TABLE_GROUP, "group_id=?",
                    new String[]{groupToken});
        } catch (Exception ex) {
            //
        }
    }

}
