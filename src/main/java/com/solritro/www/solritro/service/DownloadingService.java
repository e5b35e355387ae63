/*
 * Downloads the image or video file named by a chat message into an app folder and reports
 * progress as local broadcasts. onHandleIntent turns the intent into one DownloadTask. The task's
 * constructor starts an asynchronous HTTP GET, and the request's callbacks write the task's
 * progress. The task is then submitted to a five-thread pool, where call() loops until progress
 * reaches 100 or -1 or the task is cancelled, sending throttled progress snapshots. The intent
 * thread blocks on the completion service until the task returns, then sends one forced final
 * snapshot. A local receiver cancels a task by its file position, and a static reference exposes
 * the running instance.
 */
package com.solritro.www.solritro.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.ChatMessage;
import com.solritro.www.solritro.data.File;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.solritro.www.solritro.helper.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;

public class DownloadingService extends IntentService {
    /**
     * Receivers get either int arrays under "position" and "progress" with "oneshot" set true, or
     * single ints from the per-task publisher.
     */
    public static String PROGRESS_UPDATE_ACTION = DownloadingService.class.getName() + ".progress_update";

    /**
     * The class name is followed directly by "action_cancel_download", with no dot in between, so
     * senders must use this constant.
     */
    public static final String ACTION_CANCEL_DOWNLOAD = DownloadingService.class.getName() + "action_cancel_download";
    /**
     * The key for a long extra in cancel broadcasts. It is compared with File.getPosition(), and
     * -1 (also the value when the extra is absent) is ignored.
     */
    public static final String ID = "id";
    /**
     * Set in onStart and cleared in onDestroy, so getServiceObject returns null when no instance
     * is running.
     */
    private static DownloadingService self;
    private boolean mIsAlreadyRunning;

    private long mLastUpdate = 0;
    /**
     * Throttle for snapshots that are not forced. For example, if the last snapshot was sent at
     * 1000 ms, a call at 1500 is skipped (500 is not over 800) and a call at 1801 sends one.
     */
    private static final long INTERVAL_BROADCAST = 800;

    private LocalBroadcastManager mBroadcastManager;
    private boolean mReceiversRegistered;
    /**
     * Read by the intent thread, the pool threads through publishCurrentProgressOneShot, and the
     * cancel receiver. Finished tasks are removed from it after they are broadcast.
     */
    private List<DownloadTask> mTasks;
    private ArrayList<File> files;
    private ExecutorService mExec;
    private CompletionService<NoResultType> mEcs;
    private SQLiteHandler sqLiteHandler;

    public DownloadingService() {
        super("DownloadingService");
        // The pool is built in the constructor and shut down in onDestroy. The completion service
        // returns tasks in the order they finish.
        mExec = Executors.newFixedThreadPool(5);
        mEcs = new ExecutorCompletionService<NoResultType>(mExec);
        mTasks = new ArrayList<DownloadTask>();
        files = new ArrayList<File>();
    }

    public static DownloadingService getServiceObject() {
        return self;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // IntentService's onStartCommand calls this on every start, so self is set each time an
        // intent is queued.
        self = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The base context is attached only now, not yet in the constructor.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver stays registered for the service's whole lifetime, from here to onDestroy.
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        // Stops accepting new tasks but lets running ones finish.
        mExec.shutdown();
        self = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mIsAlreadyRunning) {
            publishCurrentProgressOneShot(true/*force*/);
        }
        // Assigned before super.onStartCommand queues the intent, so the task's success callback
        // has the database handler it needs.
        sqLiteHandler = SQLiteHandler.getInstance(getApplicationContext());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            // Each intent carries one ChatMessage under "ChatInfo" and its "position". Files is
            // drained into mTasks, so it holds nothing between intents; tasks of earlier intents
            // have ended and are dropped.
            files.clear();
            mTasks.clear();
            Bundle bundle=intent.getExtras();
            // A missing bundle or a missing "ChatInfo" throws here. The outer catch logs it, and
            // no task is started.
            ChatMessage chatMessage=bundle.getParcelable("ChatInfo");
            int position=bundle.getInt("position");
            File file=new File(position, chatMessage);
            files.add(file);
            int i = 0;
            Iterator<File> iterator = files.iterator();
            while (iterator.hasNext()) {
                // mPosition is the index within this intent, so it is 0 for the single task.
                mTasks.add(new DownloadTask(i++, iterator.next()));
                iterator.remove();
            }
            for (DownloadTask t : mTasks) mEcs.submit(t);

            int tasksRemaining = mTasks.size();
            while (tasksRemaining-- > 0) {
                try {
                    // take() blocks until a task finishes. get() rethrows any exception from
                    // call() as an ExecutionException, which is printed while the loop goes on to
                    // the remaining tasks.
                    mEcs.take().get();
                } catch (InterruptedException ignore) {
                    ignore.printStackTrace();
                } catch (ExecutionException ignore) {
                    ignore.printStackTrace();
                }
            }
            // Forced, so the last state is always sent even inside the 800 ms window.
            publishCurrentProgressOneShot(true);
        } catch (Exception e) {
            Log.e("Error ", e.getMessage());
        }
    }

    /**
     * Builds parallel arrays from mTasks, sends them as one broadcast, then drops tasks whose
     * progress is 100 or more. A finished task therefore appears in one snapshot with 100 and is
     * left out of later ones. Unless force is set, the whole method is skipped while the throttle
     * window is open.
     */
    private void publishCurrentProgressOneShot(boolean force) {
        if (force || System.currentTimeMillis() - mLastUpdate > INTERVAL_BROADCAST) {
            mLastUpdate = System.currentTimeMillis();
            List<DownloadTask> l = mTasks;
            int[] positions = new int[l.size()];
            int[] progresses = new int[l.size()];
            for (int i = 0; i < l.size(); i++) {
                DownloadTask t = l.get(i);
                // The "position" array carries the chat id parsed as an int, not the task's
                // mPosition. A non-numeric chat id throws NumberFormatException.
                positions[i] = Integer.parseInt(t.mFile.getChatMessage().getChatId());
                progresses[i] = t.mProgress;
            }
            publishProgress(positions, progresses);

            for (int i = 0; i < l.size(); i++) {
                if (l.get(i).mProgress >= 100) l.remove(i);
            }
        }
    }

    private void publishCurrentProgressOneShot() {
        publishCurrentProgressOneShot(false);
    }

    private synchronized void publishProgress(int[] position, int[] progress) {
        Intent intent = new Intent();
        intent.setAction(PROGRESS_UPDATE_ACTION);
        intent.putExtra("position", position);
        intent.putExtra("progress", progress);
        intent.putExtra("oneshot", true);
        mBroadcastManager.sendBroadcast(intent);
    }

    private void publishCurrentProgress() {
        for (DownloadTask t : mTasks) {
            publishProgress(t.mPosition, t.mProgress);
        }
    }

    private synchronized void publishProgress(int position, int progress) {
        Intent intent = new Intent();
        intent.setAction(PROGRESS_UPDATE_ACTION);
        intent.putExtra("progress", progress);
        intent.putExtra("position", position);
        mBroadcastManager.sendBroadcast(intent);
    }

    private void registerReceiver() {

        // Unregistering first means a repeated call never registers the receiver twice.
        // mReceiversRegistered tracks whether a registration is live.
        unregisterReceiver();


        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CANCEL_DOWNLOAD);
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommunicationReceiver, filter);
        mReceiversRegistered = true;
    }

    private void unregisterReceiver() {
        if (mReceiversRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommunicationReceiver);
            mReceiversRegistered = false;
        }
    }

    /**
     * Cancels only the first task whose file position equals the ID extra. Any exception, such as
     * a null action, is swallowed.
     */
    private final BroadcastReceiver mCommunicationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                if (intent.getAction().equals(ACTION_CANCEL_DOWNLOAD)) {
                    long id = intent.getLongExtra(ID, -1);
                    if (id != -1) {
                        for (DownloadTask t : mTasks) {
                            if (t.mFile.getPosition() == id) {
                                t.cancel();
                                break;
                            }
                        }
                    }
                }
            }catch (Exception e){}

        }
    };
    class NoResultType {
    }

    /**
     * Starts its download in the constructor, before it is submitted. call() only waits on the
     * progress that the HTTP callbacks write.
     */
    class DownloadTask implements Callable<NoResultType> {

        private int mPosition;
        /**
         * Written by HTTP callback threads and read by the polling loop, so it is volatile. Values
         * are -1 for failure or an unknown size, 0 to 99 while downloading, and 100 once the file
         * is copied.
         */
        private volatile int mProgress;
        private volatile boolean mCancelled;
        private String fileFolder;
        private String fileName = null;
        private String fileUrl = null;
        private File mFile;

        public DownloadTask(int position, File file) {

            mPosition = position;
            mFile = file;
            final ChatMessage chatMessage = mFile.getChatMessage();
            // Any type other than "IMAGE" or "VIDEO" leaves fileName null. The java.io.File
            // constructor below then throws NullPointerException, which the outer catch in
            // onHandleIntent logs.
            if (chatMessage.getType().equals("IMAGE")) {
                fileUrl = AppConfig.URL_CHAT_IMAGE_URL + chatMessage.getMessage();
                fileFolder = AppConfig.FOLDER_APP_IMAGE;
                fileName = fileFolder + chatMessage.getMessage();
            } else if (chatMessage.getType().equals("VIDEO")) {
                fileUrl = AppConfig.URL_CHAT_VIDEO_URL + chatMessage.getMessage();
                fileFolder = AppConfig.FOLDER_APP_VIDEO;
                fileName = fileFolder + chatMessage.getMessage();
            }

            final java.io.File myFile = new java.io.File(fileName);
            // Rejects a message name that resolves outside its folder, such as one starting with
            // "../". The IllegalArgumentException is thrown before any request is made.
            requireInsideFolder(myFile, fileFolder);
            myFile.getParentFile().mkdirs();

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(fileUrl, new FileAsyncHttpResponseHandler(getApplicationContext()) {
                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // For example, 512 of 2048 bytes gives 25. 2048 of 2048 gives 100, which is
                    // not stored, so only onSuccess sets 100 after the copy. When totalSize is 0
                    // or less the value is -1, which ends call() as a failure.
                    int currentProgress = (int) ((totalSize > 0) ? (1.0 * bytesWritten / totalSize) * 100 : -1);
                    if (currentProgress < 100)
                        mProgress = (int) ((totalSize > 0) ? (1.0 * bytesWritten / totalSize) * 100 : -1);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, java.io.File file) {
                    // Setting -1 ends the polling loop. deleteOnExit only schedules deletion for
                    // when the VM exits.
                    mProgress = -1;
                    if (myFile.isFile()) {
                        myFile.deleteOnExit();
                    }
                    file.deleteOnExit();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, java.io.File file) {
                    try {
                        java.io.File sourceFile = file;
                        InputStream in = null;
                        OutputStream out = null;
                        try {
                            in = new FileInputStream(sourceFile);
                            out = new FileOutputStream(myFile);
                            byte[] buf = new byte[1024];
                            int len;
                            // Copies the library's temporary download into myFile in 1 KB chunks.
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                        } catch (Exception e) {
                            Log.e("Eooor 1", e.getMessage());
                            throw e;
                        } finally {
                            try {
                                in.close();
                                out.close();
                            } catch (Exception e) {
                            }
                        }
                        // Set after the copy, so 100 is broadcast once myFile is written. A failed
                        // copy skips both and ends in the catch below with -1.
                        mProgress = 100;
                        // Marks the message as viewed in the local database, using the handler set
                        // in onStartCommand.
                        Utils.update_message_status_viewed(chatMessage.getSenderId(), chatMessage.getReceiverId(), chatMessage.getMessageId(), "" + chatMessage.getChatId(), sqLiteHandler);
                    } catch (Exception e) {
                        Log.e("Eooor 2", e.getMessage());
                        mProgress = -1;
                    }
                }

                @Override
                public boolean getUseSynchronousMode() {
                    return false;
                }

                @Override
                public void setUseSynchronousMode(boolean use) {
                }
            });
        }

        @Override
        public NoResultType call() throws Exception {
            // Polls without sleeping until progress reaches 100 or -1 (failed) or cancel() is
            // called. Broadcasts are limited to one every 800 ms.
            while (mProgress < 100 && mProgress != -1 && !mCancelled) {
                if (mProgress > 100) mCancelled = true;
                publishCurrentProgressOneShot();
            }
            return new NoResultType();
        }

        public int getProgress() {
            return mProgress;
        }

        /**
         * Canonical paths resolve ".." and symbolic links before the comparison. The separator is
         * appended so that, with base "/a/img", "/a/imgX/f" fails while "/a/img/f" passes. A
         * target equal to the folder itself fails too. An IOException from resolving is rethrown
         * as IllegalArgumentException.
         */
        private void requireInsideFolder(java.io.File target, String folder) {
            try {
                String basePath = new java.io.File(folder).getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                if (!targetPath.startsWith(basePath + java.io.File.separator)) {
                    throw new IllegalArgumentException("File name outside download folder: " + target.getPath());
                }
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }

        public int getPosition() {
            return mPosition;
        }

        /**
         * Only ends the polling loop in call(). Nothing here stops the HTTP request started in the
         * constructor.
         */
        public void cancel() {
            mCancelled = true;
        }
    }
}
