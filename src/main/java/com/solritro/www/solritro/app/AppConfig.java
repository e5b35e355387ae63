/*
 * Builds every server endpoint and download address from one base address, along with the local
 * folders that downloads go to. All values are static finals computed once, when the class is
 * first loaded. The solritro.url property must therefore be set before any code touches this
 * class, and a later change is not seen. Each endpoint is the base followed by a script or folder
 * name, joined with no separator added.
 */
package com.solritro.www.solritro.app;

import android.os.Environment;

import java.io.File;

public class AppConfig {
    // The server's address is a setting: -Dsolritro.url=http://host:port/
    public static final String URL = System.getProperty("solritro.url", "http://localhost:8080/");

    public static final String URL_LOGIN = URL + "login.php";
    public static final String REGISTER_FIREBASE_URL = URL + "register_firebase.php";
    public static final String URL_GET_PROFILE_INFO = URL + "get_profile_info.php";
    public static final String URL_SETUP_CONTACT = URL + "setup_contact.php";
    public static final String URL_PROFILE_PHOTO_UPLOAD = URL + "profile_photo_upload.php";
    public static final String URL_PROFILE_STATUS_CHANGE = URL + "profile_status_change.php";
    public static final String URL_EDIT_DOCTOR_PROF_DATA = URL + "edit_doctor_prof_data.php";
    public static final String URL_EDIT_HOSPITAL_PROF_DATA = URL + "edit_hospital_prof_data.php";

    public static final String URL_GET_WAITING_CHAT = URL + "get_waiting_chat.php";
    public static final String URL_GET_WAITING_GROUP = URL + "get_waiting_group.php";
    public static final String URL_GET_CHAT = URL + "get_chat.php";
    public static final String URL_SEND_CHAT_ITEM = URL + "send_chat_item.php";
    public static final String URL_SEND_CHAT_TEXT = URL + "send_chat_text.php";
    public static final String URL_MESSAGE_RECEIVED = URL + "message_received.php";
    public static final String URL_MESSAGE_VIEWED = URL + "message_viewed.php";
    public static final String URL_DELETE_CHAT = URL + "delete_chat.php";

    public static final String URL_SET_GROUP = URL + "set_group.php";
    public static final String URL_SET_GROUP_MEMBER = URL + "set_group_member.php";
    public static final String URL_GET_GROUP_MEMBERS = URL + "get_group_members.php";
    public static final String URL_EXIT_GROUP_MEMBERS = URL + "exit_group_members.php";
    public static final String URL_PROFILE_GROUP_PHOTO_UPLOAD = URL + "profile_group_photo_upload.php";

    public static final String URL_NORMALUSER_SEARCH_NEAR = URL + "search_near_doctor.php";
    public static final String URL_NORMALUSER_SEARCH_NEAR_H = URL + "search_near_hospital.php";

    public static final String URL_FEED = URL + "feed.php";
    public static final String URL_MY_FEED = URL + "my_feed.php";
    public static final String URL_NEW_POST = URL + "new_post.php";
    public static final String URL_DELETE_POST_ITEM = URL + "delete_post.php";

    /**
     * The addresses from here on are folder prefixes ending in a slash, so a stored file name can
     * be appended directly, as in URL_PROFILE_PHOTO_URL + "a.jpg". The one exception is
     * URL_ERROR_IMAGE, which names a single file.
     */
    public static final String URL_PROFILE_PHOTO_URL = URL + "uploads/profile/";
    public static final String URL_CHAT_IMAGE_URL = URL + "uploads/chat/images/";
    public static final String URL_CHAT_VIDEO_URL = URL + "uploads/chat/videos/";
    public static final String URL_POST_THUMB = URL + "uploads/posts/";
    public static final String URL_ARTICLES_COVER = URL + "container/articles/";
    public static final String URL_ARTICLES_PDF = URL + "container/articles/pdf/";
    public static final String URL_CONERENCE_COVER = URL + "container/conferences/";
    public static final String URL_CONERENCE_PDF = URL + "container/conferences/pdf/";
    public static final String URL_DISEASE_COVER = URL + "container/diseases/";
    public static final String URL_DISEASE_PDF = URL + "container/diseases/pdf/";
    public static final String URL_LIBRARY_COVER = URL + "container/library/";
    public static final String URL_LIBRARY_PDF = URL + "container/library/pdf/";
    public static final String URL_LEGAL_PDF = URL + "container/legal/pdf/";
    public static final String URL_ERROR_IMAGE = URL + "container/error.jpg";

    /**
     * The app folder sits at the root of external storage, and its path is read at class load.
     * Each folder path ends with File.separator so a file name can be appended, as in
     * FOLDER_APP_IMAGE + "x.jpg". Nothing here creates the folders.
     */
    public static final String FOLDER_APP = Environment.getExternalStorageDirectory() + File.separator + "Solritro" + File.separator;
    public static final String FOLDER_APP_IMAGE = FOLDER_APP + "Images" + File.separator;
    public static final String FOLDER_APP_VIDEO = FOLDER_APP + "Videos" + File.separator;
    public static final String FOLDER_APP_ARTICLE = FOLDER_APP + "Articles" + File.separator;
    public static final String FOLDER_APP_CONFERENCE = FOLDER_APP + "Conferences" + File.separator;
    public static final String FOLDER_APP_DISEASE = FOLDER_APP + "Diseases" + File.separator;
    public static final String FOLDER_APP_LIBRARY = FOLDER_APP + "Library" + File.separator;
    public static final String FOLDER_APP_LEGAL = FOLDER_APP + "Legal" + File.separator;
}
