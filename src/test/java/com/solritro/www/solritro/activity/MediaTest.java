/*
 * Tests picture and video messages in a personal chat: picking and cropping from the gallery,
 * uploading through UploadingService, and receiving a picture another phone sent, then downloading
 * it through DownloadingService. It also covers transfers that fail and the rows offering their
 * button again. The test finds the service intent the app started with started and runs the
 * service itself with run. pictureFromRavi posts a multipart request straight to the server to
 * create the incoming picture. Its static helpers and constants are also used by GroupTest.
 */
package com.solritro.www.solritro.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solritro.www.solritro.AppTest;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.cropper.CropImageActivity;
import com.solritro.www.solritro.data.Contact;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.service.DownloadingService;
import com.solritro.www.solritro.service.NetworkActivated;
import com.solritro.www.solritro.service.UploadingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MediaTest extends AppTest {
    /**
     * User id shared with GroupTest; the other side of the chats here.
     */
    static final String RAVI = "d0c7b2f6a3c02";
    /**
     * Read once from the server stub's data. It serves as the gallery picture, the video file's
     * bytes and the incoming picture.
     */
    static final byte[] PICTURE;

    static {
        try {
            PICTURE = Files.readAllBytes(Paths.get("stubs/server/data/files/blue.jpg"));
        } catch (Exception e) {
            // A failed read fails class initialisation, so every test of the class fails.
            throw new AssertionError(e);
        }
    }

    static byte[] get(String url) throws Exception {
        // Reads the whole response body at the URL into memory.
        return new URL(url).openStream().readAllBytes();
    }

    /** The view showing this text, as the user finds it. */
    static View withText(View view, String text) {
        // Matches the whole text exactly, not a substring. Buttons are TextViews, so this finds
        // buttons by label.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth-first over children in order. It returns the first match, or null when no view in
        // the subtree shows the text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void click(Activity activity, String text) {
        // The text must be on screen, or the null result throws on performClick.
        withText(activity.getWindow().getDecorView(), text).performClick();
    }

    /** Whether the view of this id shows in the list's row. */
    private static boolean shown(ListView list, int row, int id) {
        // The row index counts laid-out rows only.
        return list.getChildAt(row).findViewById(id).getVisibility() == View.VISIBLE;
    }

    static boolean showsPicture(View view) {
        // A BitmapDrawable, or a subclass, is the test's sign that a picture is shown.
        return ((ImageView) view).getDrawable() instanceof BitmapDrawable;
    }

    /** Opens the room of this contact as the chat and contact rows do, the permissions granted. */
    static ChatRoomActivity room(Contact contact) {
        // Granted first, so the room opens without asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(ChatRoomActivity.class, new Intent().putExtra("Contact", contact)).setup().get();
    }

    static ChatRoomActivity roomWithRavi() {
        return room(new Contact(1, "Dr. Ravi Varma", "5550100202", "", true, RAVI, false, ""));
    }

    /** Answers the gallery pick the activity asked for with a picture, then crops it as the user does; returns the crop. */
    static File pickAndCrop(Activity activity) throws Exception {
        // The gallery button must have started an ACTION_PICK for result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picture is written into external storage so the file Uri given back points at real
        // bytes.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/blue.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), PICTURE);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Answering the pick makes the activity start the cropper for result.
        Intent cropping = shadowOf(activity).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
        click(crop, "Crop");
        // Crop must succeed before its result is passed back.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(activity).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The returned file is the cropped picture, taken from the path of the result's Uri.
        return new File(shadowOf(crop).getResultIntent().getData().getPath());
    }

    /** The next intent the app started for this service. */
    private Intent started(Class<?> type) {
        Intent intent;
        do {
            // Each call consumes started services, skipping those of other types. A matching
            // service must have been started, or the loop runs out of intents.
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    /** Runs the upload or download service the row started, as the phone would. */
    private <T extends Service> T run(Class<T> type) {
        // Creates the service and delivers one start command (flags 0, start id 1). It returns the
        // service so a later command can reach the same instance.
        return Robolectric.buildService(type, started(type)).create().startCommand(0, 1).get();
    }

    /** Ravi's phone sends a picture to this user; returns the name the server gave it. */
    private static String pictureFromRavi(String to) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.URL_SEND_CHAT_ITEM).openConnection();
        c.setDoOutput(true);
        // The boundary in the header must match the b0 markers written in the body.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        StringBuilder body = new StringBuilder();
        // Name and value pairs, read at i and i + 1, so the array must have an even length.
        String[] fields = {"chatId", "5", "sender", RAVI, "receiver", to, "type", "IMAGE", "category", "PERSONAL", "phone", "5550100202"};
        for (int i = 0; i < fields.length; i += 2) {
            body.append("--b0\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
        }
        // The file part's headers come last. The raw picture bytes and the closing boundary
        // follow.
        body.append("--b0\r\nContent-Disposition: form-data; name=\"fileToUpload\"; filename=\"5.jpg\"\r\n\r\n");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes());
            out.write(PICTURE);
            out.write("\r\n--b0--\r\n".getBytes());
        }
        // The server answers with JSON whose chat.content holds the stored file name, which the
        // tests look up later.
        return new JSONObject(new String(c.getInputStream().readAllBytes())).getJSONObject("chat").getString("content");
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedUploadedAndDelivered() throws Exception {
        signInAs("5550100201");
        ChatRoomActivity room = roomWithRavi();
        // Attach then Gallery start the pick that pickAndCrop answers.
        click(room, "Attach");
        click(room, "Gallery");
        File cropped = pickAndCrop(room);

        ListView list = room.findViewById(R.id.chatList);
        // The new row shows the cropped picture before it is uploaded.
        assertTrue(waitFor(() -> list.getChildCount() == 1 && showsPicture(list.getChildAt(0).findViewById(R.id.image_item))));
        list.getChildAt(0).findViewById(R.id.upload).performClick();
        // Tapping upload shows the row's progress bar at once.
        assertTrue(shown(list, 0, R.id.progressBar));
        run(UploadingService.class);

        assertTrue(waitFor(() -> !shown(list, 0, R.id.progressBar)));
        assertFalse(shown(list, 0, R.id.upload));
        // When the upload is done, the progress bar and upload button are hidden and the status
        // icon is ic_done.
        assertEquals(R.drawable.ic_done, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.statuson)).getDrawable()).getCreatedFromResId());
        SQLiteHandler db = SQLiteHandler.getInstance(app);
        // The first stored chat has id "1".
        assertEquals("MESSAGE_DELIVERED", db.getChatStatus("1"));
        JSONObject sent = new JSONObject(post("get_waiting_chat.php", "receiver", RAVI)).getJSONArray("chatroom_items").getJSONObject(0);
        assertEquals("IMAGE", sent.getString("type"));
        assertEquals(sent.getString("content"), db.getChat("1").getContent());
        // The server's copy under the name it gave matches the crop byte for byte.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), get(AppConfig.URL_CHAT_IMAGE_URL + sent.getString("content")));
    }

    @Test
    public void aVideoFromTheGalleryIsUploaded() throws Exception {
        signInAs("5550100201");
        ChatRoomActivity room = roomWithRavi();
        click(room, "Attach");
        click(room, "Video gallery");
        Intent chooser = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals("video/*", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        clip.getParentFile().mkdirs();
        // The clip's bytes are PICTURE, so the server copy can be compared with it.
        Files.write(clip.toPath(), PICTURE);
        shadowOf(room).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));

        ListView list = room.findViewById(R.id.chatList);
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        list.getChildAt(0).findViewById(R.id.upload).performClick();
        run(UploadingService.class);
        assertTrue(waitFor(() -> !shown(list, 0, R.id.progressBar)));
        assertEquals("MESSAGE_DELIVERED", SQLiteHandler.getInstance(app).getChatStatus("1"));
        JSONObject sent = new JSONObject(post("get_waiting_chat.php", "receiver", RAVI)).getJSONArray("chatroom_items").getJSONObject(0);
        assertEquals("VIDEO", sent.getString("type"));
        // The server keeps the upload as a VIDEO and returns the same bytes.
        assertArrayEquals(PICTURE, get(AppConfig.URL_CHAT_VIDEO_URL + sent.getString("content")));
    }

    @Test
    public void anIncomingPictureIsDownloadedAndOpensFullScreen() throws Exception {
        String me = signInAs("5550100201");
        // The server now holds a picture waiting for this user.
        String name = pictureFromRavi(me);
        // Starting this service with the FIREBASE_CALL_INIT caller makes the app fetch waiting
        // chats; the wait below sees the chat stored.
        Robolectric.buildService(NetworkActivated.class, new Intent().putExtra("caller", "FIREBASE_CALL_INIT")).create().startCommand(0, 1);
        SQLiteHandler db = SQLiteHandler.getInstance(app);
        assertTrue(waitFor(() -> db.isChatExists("1")));

        ChatRoomActivity room = roomWithRavi();
        ListView list = room.findViewById(R.id.chatList);
        // The row shows a picture even before the download.
        assertTrue(waitFor(() -> list.getChildCount() == 1 && showsPicture(list.getChildAt(0).findViewById(R.id.image_item))));
        list.getChildAt(0).findViewById(R.id.download).performClick();
        run(DownloadingService.class);
        assertTrue(waitFor(() -> !shown(list, 0, R.id.progressBar)));
        assertFalse(shown(list, 0, R.id.download));
        // The download lands in the app's image folder under the server's name, byte for byte.
        assertArrayEquals(PICTURE, Files.readAllBytes(Paths.get(AppConfig.FOLDER_APP_IMAGE + name)));
        assertTrue(waitFor(() -> "MESSAGE_DELIVERED".equals(db.getChatStatus("1"))));
        // The server now records the picture as viewed.
        assertTrue(post("get_chat.php", "receiver", me, "sender", RAVI).contains("MESSAGE_RECEIVER_VIEWED"));

        list.getChildAt(0).findViewById(R.id.image_item).performClick();
        // Tapping the picture starts the full-screen viewer.
        ChatImageViewer viewer = Robolectric.buildActivity(ChatImageViewer.class, shadowOf(room).getNextStartedActivity()).setup().get();
        assertTrue(waitFor(() -> showsPicture(viewer.findViewById(R.id.imageView))));
    }

    /** Taps the button of the row at first, whose transfer fails, then that of the next row on the same service. */
    private void failsAndTheNextStillRuns(ListView list, int first, Class<? extends Service> type, int button) throws Exception {
        list.getChildAt(first).findViewById(button).performClick();
        Service service = run(type);
        // The failed row offers its button again with no progress bar.
        assertTrue(waitFor(() -> shown(list, first, button) && !shown(list, first, R.id.progressBar)));
        // An array holding an array, so the anonymous receiver can store the positions of the last
        // broadcast.
        int[][] reported = new int[1][];
        IntentFilter progress = new IntentFilter(UploadingService.PROGRESS_UPDATE_ACTION);
        progress.addAction(DownloadingService.PROGRESS_UPDATE_ACTION);
        // Listens on both services' progress actions, registered after the failure so only
        // broadcasts of the second transfer are caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reported[0] = intent.getIntArrayExtra("position");
            }
        }, progress);
        list.getChildAt(first + 1).findViewById(button).performClick();
        // The second intent goes to the same service instance with start id 2, checking that a
        // failure leaves the service able to take more work.
        service.onStartCommand(started(type), 0, 2);
        assertTrue(waitFor(() -> !shown(list, first + 1, button) && !shown(list, first + 1, R.id.progressBar)));
        // Only one position in the report means the failed row is not still counted as in
        // progress.
        assertEquals("only the later transfer is reported", 1, reported[0].length);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void aFailedTransferOffersItsButtonAgainAndLaterTransfersStillRun() throws Exception {
        String me = signInAs("5550100201");
        String name = pictureFromRavi(me);
        SQLiteHandler db = SQLiteHandler.getInstance(app);
        // The first picture's file is gone, so the server refuses it; the third is not on the server.
        db.addChat(0, me, RAVI, "5550100202", "IMAGE", "lost.jpg", "MESSAGE_INQUEUE", "", "PERSONAL", RAVI, "5550100201");
        db.addChat(0, me, RAVI, "5550100202", "IMAGE", "kept.jpg", "MESSAGE_INQUEUE", "", "PERSONAL", RAVI, "5550100201");
        db.addChat(90, RAVI, me, "", "IMAGE", "gone.jpg", "MESSAGE_RECEIVER_ONHOLD", "", "PERSONAL", RAVI, "5550100202");
        db.addChat(1, RAVI, me, "", "IMAGE", name, "MESSAGE_RECEIVER_ONHOLD", "", "PERSONAL", RAVI, "5550100202");
        new File(AppConfig.FOLDER_APP_IMAGE).mkdirs();
        // Only kept.jpg exists locally, so the lost.jpg upload has no file.
        Files.write(Paths.get(AppConfig.FOLDER_APP_IMAGE + "kept.jpg"), PICTURE);
        ListView list = roomWithRavi().findViewById(R.id.chatList);
        // Four rows, all laid out on the tall screen in @Config.
        assertTrue(waitFor(() -> list.getChildCount() == 4));

        failsAndTheNextStillRuns(list, 0, UploadingService.class, R.id.upload);
        failsAndTheNextStillRuns(list, 2, DownloadingService.class, R.id.download);
        assertEquals("MESSAGE_INQUEUE", db.getChatStatus("1"));
        assertEquals("MESSAGE_DELIVERED", db.getChatStatus("2"));
        assertTrue(new File(AppConfig.FOLDER_APP_IMAGE + name).exists());
        // The failed download leaves no file behind.
        assertFalse(new File(AppConfig.FOLDER_APP_IMAGE + "gone.jpg").exists());
    }

    @Test
    public void aDownloadThatCannotBeWrittenIsOfferedAgain() throws Exception {
        String me = signInAs("5550100201");
        String name = pictureFromRavi(me);
        SQLiteHandler db = SQLiteHandler.getInstance(app);
        db.addChat(1, RAVI, me, "", "IMAGE", name, "MESSAGE_RECEIVER_ONHOLD", "", "PERSONAL", RAVI, "5550100202");
        File inTheWay = new File(AppConfig.FOLDER_APP_IMAGE + name);
        // A directory at the download's path blocks writing the file there.
        inTheWay.mkdirs();
        ListView list = roomWithRavi().findViewById(R.id.chatList);
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        list.getChildAt(0).findViewById(R.id.download).performClick();
        run(DownloadingService.class);
        // The result is kept while the directory is removed, so cleanup happens even when the
        // check fails.
        boolean offered = waitFor(() -> shown(list, 0, R.id.download) && !shown(list, 0, R.id.progressBar));
        inTheWay.delete();
        assertTrue(offered);
        // The status stays on hold, so the download can be offered again.
        assertEquals("MESSAGE_RECEIVER_ONHOLD", db.getChatStatus("1"));
    }

    @Test
    public void theTransferServicesStartInAProcessOfTheirOwn() throws Exception {
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        for (Class<? extends Service> type : new Class[]{UploadingService.class, DownloadingService.class}) {
            // Clears LocalBroadcastManager's static instance before each service is created, so
            // each one starts as if nothing in its process had used it yet. The test passes when
            // create and destroy run without throwing.
            broadcasts.set(null, null);
            Robolectric.buildService(type).create().destroy();
        }
    }
}
