/*
 * Uploads one chat image or video per incoming intent as a multipart POST and broadcasts its
 * progress locally. onHandleIntent reads the message from the extras and wraps it in an
 * UploadTask. The task starts the HTTP request in its constructor, then runs on a five-thread
 * pool, where call() polls the task's volatile progress field until the request callbacks set it
 * to 100 or -1. On success the SQLite handler gets the server's message id and delivery status.
 * For a new message, the file is also copied under the server-assigned name. A local cancel
 * broadcast sets the matching task's cancel flag.
 */
package com.solritro.www.solritro.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.ChatMessage;
import com.solritro.www.solritro.data.File;
import com.solritro.www.solritro.helper.SQLiteHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.json.JSONObject;

public class UploadingService extends IntentService {
	/**
	 * Progress broadcasts carry int-array extras "position" and "progress"; the per-task variant
	 * carries single ints instead.
	 */
	public static String PROGRESS_UPDATE_ACTION = UploadingService.class.getName()+".progress_update";
	/**
	 * Senders must put the file's position as a long extra under ID.
	 */
	public static final String ACTION_CANCEL_UPLOAD = UploadingService.class.getName()+"action_cancel_download";
	public static final String ID = "id";
    /**
     * Holds the running instance from onStart until onDestroy, so getServiceObject returns null
     * outside that window.
     */
    private static UploadingService self;
    public static UploadingService getServiceObject(){
        return self;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // IntentService's onStartCommand calls onStart, so this runs for every start request.
        this.self = this;
    }

	/**
	 * Time in milliseconds of the last progress broadcast; all tasks share it, so the throttle
	 * applies across them.
	 */
	private long mLastUpdate = 0;
	
	private static final long INTERVAL_BROADCAST = 800;
	
	class UploadTask implements Callable<NoResultType> {
		
		private volatile boolean mCancelled;
		private int mPosition;
		private File mFile;
		/**
		 * Stays 0 to 99 while sending, becomes 100 on server-confirmed success and -1 on any
		 * failure; volatile because HTTP callbacks write it and the pool thread reads it.
		 */
		private volatile int mProgress;
		private String fileName = null;
		private String fileFolder;

		public UploadTask(int position, File file) {
			super();
			mPosition =  position;
			mFile = file;
			// The request is already in flight before the task is submitted; call() only watches
			// the outcome.
			doUpload();
		}
		
		private void doUpload() {
			final ChatMessage chatInfo = mFile.getChatMessage();

            // Only IMAGE and VIDEO types set the folder and the full local path, which is that
            // folder plus the message text.
            if(chatInfo.getType().equals("IMAGE")) {
                fileFolder = AppConfig.FOLDER_APP_IMAGE;
                fileName = AppConfig.FOLDER_APP_IMAGE+chatInfo.getMessage();
            }else if(chatInfo.getType().equals("VIDEO")) {
                fileFolder = AppConfig.FOLDER_APP_VIDEO;
                fileName = AppConfig.FOLDER_APP_VIDEO+chatInfo.getMessage();
            }
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("chatId",chatInfo.getChatId());
			params.put("sender", chatInfo.getSenderId());
			params.put("receiver", chatInfo.getReceiverId());
	        params.put("message", "");
	        params.put("type", chatInfo.getType());
	        params.put("category", chatInfo.getMessageCategory());
	        params.put("phone", chatInfo.getPhone());
			java.io.File myFile = new java.io.File(fileName);
			try {
				params.put("fileToUpload", myFile);
			} catch (FileNotFoundException e) {
			}

			client.setTimeout(50000);
			client.setConnectTimeout(50000);
			client.setResponseTimeout(50000);
			// Allows up to 5 retries, 20000 ms apart, on top of the 50000 ms connect and response
			// timeouts.
			client.setMaxRetriesAndTimeout(5,20000);
			client.post(AppConfig.URL_SEND_CHAT_ITEM, params,new AsyncHttpResponseHandler(){



				// Reports asynchronous mode and ignores later attempts to change it.
				@Override
				public boolean getUseSynchronousMode(){
					return false;
				}
				@Override
				public void setUseSynchronousMode(boolean val){
				}
				@Override
				public void onSuccess(int status,Header[] header,byte[] response){

					try{

						// The body must be UTF-8 JSON whose "error" is false; otherwise progress
						// becomes -1.
						String responseResult=new String(response,"UTF-8");
						JSONObject responseObject=new JSONObject(responseResult);

						//false means no errors
						if(responseObject.getBoolean("error")==false){
							mProgress = 100;

							String chatId=""+chatInfo.getChatId();
							String messageId=responseObject.getString("message_id");

							sqLiteHandler.updateChatMessageId(chatId,messageId);
							sqLiteHandler.updateDeliveryStatus("MESSAGE_DELIVERED",chatId);

							//if new then update
							String content = responseObject.getJSONObject("chat").getString("content");
							// A message id of 0 marks a message with no server id yet; only then
							// are the stored content and local file renamed.
							if(Integer.parseInt(chatInfo.getMessageId())==0){
								java.io.File afile =new java.io.File(fileFolder+content);
								// The canonical-path check rejects server content like "../x" that
								// would resolve outside the media folder.
								if(!isInsideFolder(new java.io.File(fileFolder), afile)){
									throw new IOException("Invalid file name");
								}
								sqLiteHandler.updateChatMessageContent(chatId,content);

								//copy the uploaded file under its new name
								FileInputStream inStream = new FileInputStream(myFile);
								FileOutputStream outStream = new FileOutputStream(afile);
								byte[] buffer = new byte[1024];
								int length;
								// Copies 1024 bytes at a time until read returns no more data; the
								// original file is left in place.
								while ((length = inStream.read(buffer)) > 0){

									outStream.write(buffer, 0, length);

								}

								inStream.close();
								outStream.close();
							}


						}else{
							mProgress=-1;
						}

					}catch (Exception e){
						// JSON, number parsing, database or IO errors all end the task as failed.
						mProgress=-1;
					}
				}
				@Override
				public void onFailure(int statusCode,Header[] headers,byte[] response,Throwable error){
					mProgress=-1;
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);

					// For example, 512 of 2048 bytes gives 0.25 × 100 = 25. An unknown total of 0
					// gives -1, which the polling loop treats as failure.
					int percentage = (int) ( totalSize > 0 ? (bytesWritten *1.0 / totalSize) * 100: -1);

					// A computed 100 is not stored, so only a successful server reply can mark the
					// task complete.
					if (percentage < 100) {
						mProgress = percentage;
					}
				}
			});

		}

		/**
		 * Appending the separator stops "/a/img" from matching "/a/imgX/f". For example,
		 * "/a/img/../f" canonicalises to "/a/f" and returns false.
		 */
		private boolean isInsideFolder(java.io.File folder, java.io.File file) throws IOException {
			String base = folder.getCanonicalPath();
			if (!base.endsWith(java.io.File.separator)) {
				base = base + java.io.File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		}

		@Override
		public NoResultType call() throws Exception {
			// This loop busy-polls until 100, -1 (failed) or cancel; the publish call is throttled,
			// so a broadcast goes out at most about once every 800 ms.
			while(mProgress<100 && mProgress!=-1 && !mCancelled){
				 if(mProgress>100){
					mCancelled=true;
				}
				publishCurrentProgressOneShot();
			}		
			// The result carries no data; completion alone tells onHandleIntent the task ended.
			return new NoResultType();
		}
		
		
		 public int getProgress(){
			return mProgress;
			
		}
		  
		 public int getPosition(){
			return mPosition;
			
		}

		public void cancel() {
			mCancelled=true;	
		}
		
	}
	
	
	/**
	 * Exists only to give the Callable and CompletionService a result type.
	 */
	class NoResultType{};	
	
	private ExecutorService mExec;
	private CompletionService<NoResultType>  mEcs;
	private List<UploadTask> mTasks;
	private boolean mIsAlreadyRunning;
	private LocalBroadcastManager mBroadcastManager;
	
	private boolean mReceiversRegistered;
	private ArrayList<File> files;
	private SQLiteHandler sqLiteHandler;
	
	public UploadingService() {		
		super("UploadingService");
		// At most five uploads can be watched at once; extra tasks queue in the pool.
		mExec=Executors.newFixedThreadPool(5);
		mEcs = new ExecutorCompletionService<NoResultType>(mExec);
		mTasks = new ArrayList<UploadingService.UploadTask>();
		files=new ArrayList<>();
	}	
	
	@Override
	public void onCreate() {	
		super.onCreate();
		// The base context is attached only now, not yet in the constructor.
		mBroadcastManager=LocalBroadcastManager.getInstance(this);
		registerReceiver();				
	}

	@Override
	public void onDestroy() {		
		super.onDestroy();
		unregisterReceiver();
		mExec.shutdown();
		self = null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sends a forced snapshot of current task progress to the new caller without waiting for
		// the throttle.
		if(mIsAlreadyRunning){
			publishCurrentProgressOneShot(true);
			
		}
		// The handler must be set here, before onHandleIntent runs, because onSuccess writes
		// through it.
		sqLiteHandler = SQLiteHandler.getInstance(getApplicationContext());
		return super.onStartCommand(intent, flags, startId);
	}
	

	@Override
	protected void onHandleIntent(Intent intent) {
		try{
			files.clear();
			// Tasks of earlier intents have ended; they are not submitted again.
			mTasks.clear();

			Bundle extras=intent.getExtras();
			ChatMessage chatInfo=extras.getParcelable("ChatInfo");
			int position=extras.getInt("position");

			// The intent's "position" extra is stored on the File; the cancel receiver matches
			// against it.
			File file = new File(position,chatInfo);
			files.add(file);

			Collection<UploadTask> tasks=mTasks;

			int position1=0;
			for(Iterator<File> it=files.iterator();it.hasNext();){

				// Task positions count from 0 within this batch. Removing each File leaves the
				// list empty for the next intent.
				tasks.add(new UploadTask(position1,it.next()));
				it.remove();
				position1++;

			}

			for(UploadTask uploadTask:tasks){
				mEcs.submit(uploadTask);

			}

			int n=tasks.size();
			// Takes one completed future per submitted task, so this blocks until all tasks have
			// ended.
			for(int i=0;i<n;i++){
				try{
					mEcs.take().get();
				}catch(InterruptedException ex){
					ex.printStackTrace();
				}catch(ExecutionException ex){
					ex.printStackTrace();
				}
			}

			// Forced so the final 100 or -1 reaches listeners even if the throttled loop skipped
			// it.
			publishCurrentProgressOneShot(true);

		}catch(Exception e){

		}
	}
	
	private void publishCurrentProgressOneShot(boolean forcePublish) {
		
		if (!forcePublish) {
			//throttle if the method is called in quick succession (e.g.,
			// in the while loop)
			if(System.currentTimeMillis()-mLastUpdate<=INTERVAL_BROADCAST){
				return;			
			}
		}
		mLastUpdate = System.currentTimeMillis();
		List<UploadTask> tasks=mTasks;
			
				int[] positions=new int[tasks.size()];
				int[] progress=new int[tasks.size()];
				for(int position=0;position<tasks.size();position++){
					UploadTask task=tasks.get(position);

					// Despite the array name, this holds each message's chat id, which must parse
					// as an int.
					positions[position]=Integer.parseInt(task.mFile.getChatMessage().getChatId());
					progress[position]=task.getProgress();
				};
				
				publishProgress(positions,progress);
	}
	
	private void publishCurrentProgressOneShot() {
		publishCurrentProgressOneShot(false);
	}

	private synchronized void publishProgress(int[] position, int[] progress) {
		Intent intent = new Intent();		
		intent.setAction(PROGRESS_UPDATE_ACTION);
		intent.putExtra("position", position);
		intent.putExtra("progress", progress);
		// Marks the array-style snapshot, as opposed to the per-task broadcasts below.
		intent.putExtra("oneshot", true);
		mBroadcastManager.sendBroadcast(intent);
	}

	
	/**
	 * Sends one broadcast per task with its batch position, without the "oneshot" extra.
	 */
	private void publishCurrentProgress() {
		List<UploadTask> tasks = mTasks;
		for (UploadTask task : tasks) {
			publishProgress(task.getPosition(), task.getProgress());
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
		// Unregistering first keeps the receiver from being registered twice.
		unregisterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CANCEL_UPLOAD);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mCommunicationReceiver, filter);
		mReceiversRegistered = true;
	}

	private void unregisterReceiver() {
		if (mReceiversRegistered) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					mCommunicationReceiver);
			mReceiversRegistered = false;
		}
	}	
	
	
	private final BroadcastReceiver mCommunicationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {

				final String action = intent.getAction();
				if (action.equals(ACTION_CANCEL_UPLOAD)) {
					// -1 means the ID extra was absent, so nothing is cancelled.
					long position = intent.getLongExtra(ID, -1);
					if (position != -1) {

						Iterator<UploadTask> it = mTasks.iterator();
						while (it.hasNext()) {

							UploadTask task = it.next();

							// Only the first task whose File position matches is cancelled.
							if (task.mFile.getPosition() == position) {
								task.cancel();
								break;
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	};

	
}
