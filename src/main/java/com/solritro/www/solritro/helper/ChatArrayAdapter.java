/*
 * Backs a chat list by keeping its own ChatMessage list alongside the ArrayAdapter storage, and
 * getView builds each row from one of three layouts chosen by the message type "TEXT", "IMAGE" or
 * "VIDEO". Every row shows the time, a delivery status icon and a bubble placed on the left for
 * incoming messages or on the right for outgoing ones. For group messages from others, the row
 * also shows the sender's name, looked up through SQLiteHandler. Media rows draw thumbnails
 * through a Picasso instance shared by all adapters. Their download and upload buttons set the
 * message's processing status and pass the message and its position to DownloadingService or
 * UploadingService.
 */
package com.solritro.www.solritro.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.www.solritro.EmojiHelper.EmojiconTextView;
import com.solritro.www.solritro.R;
import com.solritro.www.solritro.activity.ChatImageViewer;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.ChatMessage;
import com.solritro.www.solritro.service.DownloadingService;
import com.solritro.www.solritro.service.UploadingService;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatArrayAdapter extends ArrayAdapter<ChatMessage> {

    /**
     * Both view fields are reassigned on every getView call, so they refer only to the most
     * recently built row, never to a particular position.
     */
    private TextView timeTextView;
    private ImageView statusImageView;
    /**
     * getCount and getItem read this list, not the ArrayAdapter storage; the add, remove and clear
     * overrides keep both in step.
     */
    private List<ChatMessage> chatMessageList;
    private Context context;
    /**
     * Static, so one loader and its disk cache serve every instance; it is built on the first
     * constructor call and reused afterwards.
     */
    private static Picasso picasso;
    private LinearLayout singleMessageContainer;
    private LinearLayout messageContainer;
    /**
     * Only written by setProgress and read by getProgress; nothing else in this class reads or
     * changes it.
     */
    private int progress;
    private SQLiteHandler sqLiteHandler;

    @Override
    public void add(ChatMessage object)
    {
        // Inserting at index size() appends to the end. This list is updated before super.add so
        // that, when ArrayAdapter notifies the list view, getCount already includes the new item.
        chatMessageList.add(chatMessageList.size(),object);
        super.add(object);
    }

    @Override
    public void remove(ChatMessage object)
    {
        // List.remove(Object) drops only the first element equal to the argument, matching what
        // the ArrayAdapter storage removes.
        chatMessageList.remove(object);
        super.remove(object);
    }

    @Override
    public void clear()
    {
        // Both stores are emptied so that getCount, which reads chatMessageList, returns 0
        // afterwards.
        super.clear();
        chatMessageList.clear();
    }


    public void setProgress(int progress)
    {
        this.progress = progress;
    }

    public int getProgress()
    {
        return this.progress;
    }

    public ChatArrayAdapter(Context context, int textViewResourceId)
    {
        // The resource id is passed on to ArrayAdapter, but getView never uses it, because rows
        // are inflated from fixed layouts per message type.
        super(context, textViewResourceId);
        this.context = context;
        // The handler is used to look up group sender names and to report incoming messages as
        // viewed.
        sqLiteHandler = SQLiteHandler.getInstance(context);
        chatMessageList = new ArrayList<>();
        // The disk cache limit is Integer.MAX_VALUE bytes, about 2 GiB, so the size cap is
        // effectively never reached. The loader is built once and shared by every adapter.
        if (picasso == null) {
            picasso = new Picasso.Builder(context)
                    .downloader(new OkHttpDownloader(context, Integer.MAX_VALUE)).build();
        }
    }

    @Override
    public int getCount()
    {
        // Only items added through the overridden add are counted; ArrayAdapter methods not
        // overridden here, such as addAll or insert, fill only the parent storage and stay
        // invisible to the list.
        return this.chatMessageList.size();
    }

    @Override
    public ChatMessage getItem(int index)
    {
        return this.chatMessageList.get(index);
    }

    public int getItemPositionFromValue(String chatID)
    {
        // A linear scan that does not stop at the first hit, so with duplicate ids the last match
        // wins: for ids [a, b, a], searching "a" returns 2. With no match it returns -1.
        int positionSelected = -1;
        int positionCount = 0;
        for (ChatMessage msg : chatMessageList){
            if(msg.getChatId().equals(chatID)) positionSelected = positionCount;
            positionCount++;
        }
        return positionSelected;
    }

    public ChatMessage getChatMessageFromValue(String chatID)
    {
        // The same scan as the position lookup: the last message with a matching id is returned,
        // or null when none matches.
        ChatMessage chatMessageObj  = null;
        for (ChatMessage msg : chatMessageList){
            if(msg.getChatId().equals(chatID)) chatMessageObj = msg;
        }
        return chatMessageObj;
    }

    @NonNull
    @Override
    public View getView(final int position, View row, ViewGroup parent)
    {
        // A new row is inflated on every call and the recycled view passed in is never reused, so
        // a row's state comes entirely from the ChatMessage fields, such as the status and
        // processing status.
        final ChatMessage chatMessageObj = getItem(position);
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The three type checks are separate ifs, but the type strings are distinct, so at most
        // one branch builds the row.
        if (chatMessageObj.getType().equals("TEXT")) {
            row = inflater.inflate(R.layout.activity_chat_singlemessage, parent, false);
            singleMessageContainer = (LinearLayout) row.findViewById(R.id.singleMessageContainer);
            messageContainer = (LinearLayout) row.findViewById(R.id.MessageContainer);
            EmojiconTextView chatText = (EmojiconTextView) row.findViewById(R.id.singleMessage);
            chatText.setText(chatMessageObj.getMessage());
            timeTextView = (TextView) row.findViewById(R.id.timeon);
            timeTextView.setText(chatMessageObj.getTimeon());
            statusImageView = (ImageView) row.findViewById(R.id.statuson);
            // Only these three statuses change the icon; any other status keeps the image set in
            // the layout.
            if (chatMessageObj.getStatuson().equals("MESSAGE_DELIVERED")) {
                statusImageView.setImageResource(R.drawable.ic_done);
            } else if (chatMessageObj.getStatuson().equals("MESSAGE_RECEIVER_WAITING")) {
                statusImageView.setImageResource(R.drawable.ic_tick);
            } else if (chatMessageObj.getStatuson().equals("MESSAGE_INQUEUE")) {
                statusImageView.setImageResource(R.drawable.ic_offline_pin);
            }

            // The sender's name is shown only for incoming group messages; for outgoing messages
            // the sender is the user.
            if(chatMessageObj.getMessageCategory().equals("GROUP") && chatMessageObj.isLeft()){
                TextView sender = (TextView) row.findViewById(R.id.group_sender);
                sender.setText(sqLiteHandler.getNameFromUid(chatMessageObj.getSenderId()));
                sender.setVisibility(View.VISIBLE);
            }

            LinearLayout chat_holder = (LinearLayout) row.findViewById(R.id.chat_holder);
            // An incoming message gets bubble_b, start gravity and no status icon, because
            // delivery ticks apply only to messages the user sent.
            if (chatMessageObj.isLeft()) {
                chat_holder.setBackgroundResource(R.drawable.bubble_b);
                singleMessageContainer.setGravity(Gravity.START);
                messageContainer.setGravity(Gravity.START);
                statusImageView.setVisibility(View.GONE);
                // Reports the message as viewed with its sender, receiver, message id and chat id.
                // This runs again every time the row is drawn, as long as the message's status is
                // not MESSAGE_DELIVERED.
                if(!chatMessageObj.getStatuson().equals("MESSAGE_DELIVERED")){
                    Utils.update_message_status_viewed(chatMessageObj.getSenderId(),chatMessageObj.getReceiverId(),chatMessageObj.getMessageId(),""+chatMessageObj.getChatId(),sqLiteHandler);
                }
            } else {
                chat_holder.setBackgroundResource(R.drawable.bubble_a);
                singleMessageContainer.setGravity(Gravity.END);
                messageContainer.setGravity(Gravity.END);
            }
        }
        // Image rows use the message text as the image's file name, both for the remote URL and
        // for the local folder.
        if (chatMessageObj.getType().equals("IMAGE")) {
            row = inflater.inflate(R.layout.activity_single_message_image, parent, false);
            singleMessageContainer = (LinearLayout) row.findViewById(R.id.singleMessageContainer);
            messageContainer = (LinearLayout) row.findViewById(R.id.MessageContainer);
            final ImageView imageView = (ImageView) row.findViewById(R.id.image_item);
            timeTextView = (TextView) row.findViewById(R.id.timeon);
            timeTextView.setText(chatMessageObj.getTimeon());
            statusImageView = (ImageView) row.findViewById(R.id.statuson);
            if (chatMessageObj.getStatuson().equals("MESSAGE_DELIVERED")) {
                statusImageView.setImageResource(R.drawable.ic_done);
            } else if (chatMessageObj.getStatuson().equals("MESSAGE_RECEIVER_WAITING")) {
                statusImageView.setImageResource(R.drawable.ic_tick);
            } else if (chatMessageObj.getStatuson().equals("MESSAGE_INQUEUE")) {
                statusImageView.setImageResource(R.drawable.ic_offline_pin);
            }
            if(chatMessageObj.getMessageCategory().equals("GROUP") && chatMessageObj.isLeft()){
                TextView sender = (TextView) row.findViewById(R.id.group_sender);
                sender.setText(sqLiteHandler.getNameFromUid(chatMessageObj.getSenderId()));
                sender.setVisibility(View.VISIBLE);
            }
            LinearLayout chat_holder = (LinearLayout) row.findViewById(R.id.chat_holder);
            if (chatMessageObj.isLeft()) {
                chat_holder.setBackgroundResource(R.drawable.bubble_b);
                singleMessageContainer.setGravity(Gravity.START);
                messageContainer.setGravity(Gravity.START);
                statusImageView.setVisibility(View.GONE);
                // An on-hold incoming image has no local file yet, so a preview is fetched from
                // the server, cropped to 267 by 201 pixels, with the wallpaper drawable shown
                // while loading and on error.
                if(chatMessageObj.getStatuson().equals("MESSAGE_RECEIVER_ONHOLD"))
                {
                    picasso.load(AppConfig.URL_CHAT_IMAGE_URL + chatMessageObj.getMessage())
                            .resize(267,201)
                            .centerCrop()
                            .placeholder(R.drawable.wallpaper)
                            .error(R.drawable.wallpaper)
                            .into(imageView);
                    final ImageButton download = (ImageButton) row.findViewById(R.id.download);
                    final ProgressBar progressBar = (ProgressBar) row.findViewById(R.id.progressBar);

                    // The processing status lives on the message, so a row rebuilt while a
                    // download is running shows the progress bar again instead of the button.
                    if(chatMessageObj.getProcessingStatus().equals("DOWNLOADING")) {
                        download.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        download.setVisibility(View.VISIBLE);
                    }
                    // The adapter position is stored on the button and read back in onClick, so
                    // the service is told which list row the message belongs to.
                    download.setTag(position);
                    download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Setting DOWNLOADING on the shared message object makes later getView
                            // calls keep showing the progress bar for this row.
                            chatMessageObj.setProcessingStatus("DOWNLOADING");
                            download.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            String downPosition = v.getTag().toString();
                            int position = 0;
                            if (downPosition != null) {
                                position = Integer.parseInt(downPosition);
                            }
                            // The service receives the whole message under "ChatInfo" and the row
                            // index under "position".
                            Intent intent = new Intent(context, DownloadingService.class);
                            intent.putExtra("ChatInfo",chatMessageObj);
                            intent.putExtra("position",position);
                            context.startService(intent);
                        }
                    });
                }
                else {
                    // For any other incoming status the image is expected in the app's image
                    // folder; if the file is absent, the ImageView keeps whatever the layout gives
                    // it.
                    String imagePath = AppConfig.FOLDER_APP_IMAGE + chatMessageObj.getMessage();
                    File imgFile = new File(imagePath);
                    if (imgFile.isFile() && imgFile.exists()) {
                        Uri uri;
                        // On API 19 and below a plain file Uri is used; newer versions get a
                        // content Uri from FileProvider, whose authority, package name plus
                        // ".provider", must match the provider declared for the app.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            uri = Uri.fromFile(imgFile);
                        } else {
                            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", imgFile);
                        }
                        picasso.load(uri)
                                .resize(267,201)
                                .centerCrop()
                                .into(imageView);
                    }
                }
            } else {
                // Outgoing images are always read from the local image folder, since the sender
                // already has the file.
                chat_holder.setBackgroundResource(R.drawable.bubble_a);
                singleMessageContainer.setGravity(Gravity.END);
                messageContainer.setGravity(Gravity.END);
                String imagePath = AppConfig.FOLDER_APP_IMAGE + chatMessageObj.getMessage();
                File imgFile = new File(imagePath);
                if (imgFile.isFile() && imgFile.exists()) {
                    Uri uri;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        uri = Uri.fromFile(imgFile);
                    } else {
                        uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", imgFile);
                    }
                    picasso.load(uri)
                        .resize(267,201)
                        .centerCrop()
                        .into(imageView);
                }
                // Only queued outgoing messages get an upload control; other outgoing statuses
                // show just the thumbnail and status icon.
                if(chatMessageObj.getStatuson().equals("MESSAGE_INQUEUE")){
                    final ImageButton upload = (ImageButton) row.findViewById(R.id.upload);
                    final ProgressBar progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
                    // As with downloads, the stored processing status decides whether a rebuilt
                    // row shows the progress bar or the button.
                    if(chatMessageObj.getProcessingStatus().equals("UPLOADING"))
                    {
                        upload.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    else {
                        progressBar.setVisibility(View.GONE);
                        upload.setVisibility(View.VISIBLE);
                    }
                    upload.setTag(position);
                    upload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marking the message UPLOADING before starting the service keeps the
                            // progress bar visible if the row is rebuilt while the upload runs.
                            chatMessageObj.setProcessingStatus("UPLOADING");
                            upload.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            String downPosition = v.getTag().toString();
                            int position = 0;
                            if (downPosition != null) {
                                position = Integer.parseInt(downPosition);
                            }
                            Intent intent = new Intent(context, UploadingService.class);
                            intent.putExtra("ChatInfo",chatMessageObj);
                            intent.putExtra("position",position);
                            context.startService(intent);
                        }
                    });
                }
            }
            // Tapping the image opens ChatImageViewer with the chat id, and any failure to start
            // it is silently ignored.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent view_image = new Intent(parent.getContext(), ChatImageViewer.class);
                        view_image.putExtra("Chat_ID",chatMessageObj.getChatId());
                        parent.getContext().startActivity(view_image);
                    } catch (Exception ignored){}
                }
            });
            // The row is stored on the image view as its tag, so code that has only the image view
            // can reach the rest of the row.
            imageView.setTag(row);
        }
        // Video rows mirror image rows, but previews come from the local video folder instead of a
        // server URL.
        if (chatMessageObj.getType().equals("VIDEO")) {
            row = inflater.inflate(R.layout.activity_single_message_video, parent, false);
            singleMessageContainer = (LinearLayout) row.findViewById(R.id.singleMessageContainer);
            messageContainer = (LinearLayout) row.findViewById(R.id.MessageContainer);
            ImageView imageView = (ImageView) row.findViewById(R.id.image_item);
            timeTextView = (TextView) row.findViewById(R.id.timeon);
            timeTextView.setText(chatMessageObj.getTimeon());
            statusImageView = (ImageView) row.findViewById(R.id.statuson);
            if (chatMessageObj.getStatuson().equals("MESSAGE_DELIVERED")) {
                statusImageView.setImageResource(R.drawable.ic_done);
            } else if (chatMessageObj.getStatuson().equals("MESSAGE_RECEIVER_WAITING")) {
                statusImageView.setImageResource(R.drawable.ic_tick);
            } else if (chatMessageObj.getStatuson().equals("MESSAGE_INQUEUE")) {
                statusImageView.setImageResource(R.drawable.ic_offline_pin);
            }

            final LinearLayout chat_holder = (LinearLayout) row.findViewById(R.id.chat_holder);
            if(chatMessageObj.getMessageCategory().equals("GROUP") && chatMessageObj.isLeft()){
                TextView sender = (TextView) row.findViewById(R.id.group_sender);
                sender.setText(sqLiteHandler.getNameFromUid(chatMessageObj.getSenderId()));
                sender.setVisibility(View.VISIBLE);
            }
            if (chatMessageObj.isLeft()) {
                chat_holder.setBackgroundResource(R.drawable.bubble_b);
                singleMessageContainer.setGravity(Gravity.START);
                messageContainer.setGravity(Gravity.START);
                statusImageView.setVisibility(View.GONE);

                if(chatMessageObj.getStatuson().equals("MESSAGE_RECEIVER_ONHOLD"))
                {
                    // An on-hold incoming video has no preview to fetch, so the wallpaper drawable
                    // stands in until it is downloaded.
                    picasso.load(R.drawable.wallpaper)
                            .resize(267,201)
                            .centerCrop()
                            .into(imageView);
                    final ImageButton download = (ImageButton) row.findViewById(R.id.download);
                    final ProgressBar progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
                    if(chatMessageObj.getProcessingStatus().equals("DOWNLOADING")) {
                        download.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        download.setVisibility(View.VISIBLE);
                    }

                    download.setTag(position);
                    download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatMessageObj.setProcessingStatus("DOWNLOADING");
                            download.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            String downPosition = v.getTag().toString();
                            int position = 0;
                            if (downPosition != null) {
                                position = Integer.parseInt(downPosition);
                            }
                            Intent intent = new Intent(context, DownloadingService.class);
                            intent.putExtra("ChatInfo",chatMessageObj);
                            intent.putExtra("position",position);
                            context.startService(intent);
                        }
                    });
                }
                else {
                    try {
                        // The thumbnail is decoded from the local file on the calling thread at
                        // every bind. A null result, which occurs when the file is missing or
                        // cannot be decoded, and any exception both fall back to the wallpaper
                        // drawable.
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(AppConfig.FOLDER_APP_VIDEO+chatMessageObj.getMessage(),
                                MediaStore.Images.Thumbnails.MINI_KIND);
                        if (bitmap == null) {
                            Picasso.with(context)
                                    .load(R.drawable.wallpaper)
                                    .resize(267,201)
                                    .centerCrop()
                                    .into(imageView);

                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    }catch (Exception ignored){
                        picasso.load(R.drawable.wallpaper)
                                .resize(267,201)
                                .centerCrop()
                                .into(imageView);
                    }
                }
            } else {
                chat_holder.setBackgroundResource(R.drawable.bubble_a);
                singleMessageContainer.setGravity(Gravity.END);
                messageContainer.setGravity(Gravity.END);
                try {
                    // Outgoing videos use the same local thumbnail decoding and the same wallpaper
                    // fallback as downloaded incoming ones.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(AppConfig.FOLDER_APP_VIDEO+chatMessageObj.getMessage(), MediaStore.Images.Thumbnails.MINI_KIND);
                    if (bitmap == null) {
                        picasso.load(R.drawable.wallpaper)
                                .resize(267,201)
                                .centerCrop()
                                .into(imageView);

                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }catch (Exception ignored){
                    picasso.load(R.drawable.wallpaper)
                            .resize(267,201)
                            .centerCrop()
                            .into(imageView);
                }

                // A queued outgoing video gets the same upload button and progress bar handling as
                // a queued image.
                if(chatMessageObj.getStatuson().equals("MESSAGE_INQUEUE")){
                    final ImageButton upload = (ImageButton) row.findViewById(R.id.upload);
                    final ProgressBar progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
                    if(chatMessageObj.getProcessingStatus().equals("UPLOADING"))
                    {
                        upload.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    else {
                        progressBar.setVisibility(View.GONE);
                        upload.setVisibility(View.VISIBLE);
                    }
                    upload.setTag(position);
                    upload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatMessageObj.setProcessingStatus("UPLOADING");
                            upload.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            String downPosition = v.getTag().toString();
                            int position = 0;
                            if (downPosition != null) {
                                position = Integer.parseInt(downPosition);
                            }
                            Intent intent = new Intent(context, UploadingService.class);
                            intent.putExtra("ChatInfo",chatMessageObj);
                            intent.putExtra("position",position);
                            context.startService(intent);
                        }
                    });

                }
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tapping plays the video only if the local file exists; otherwise nothing
                        // happens, so an incoming video that is still on hold does not respond.
                        String videoPath = AppConfig.FOLDER_APP_VIDEO + chatMessageObj.getMessage();
                        File videoFile = new File(videoPath);
                        if (videoFile.exists() && videoFile.isFile()) {
                            Intent videoIntent = new Intent();
                            videoIntent.setAction(android.content.Intent.ACTION_VIEW);

                            Uri uri;
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                                uri = Uri.fromFile(videoFile);
                            } else {
                                uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", videoFile);
                            }
                            videoIntent.setDataAndType(uri, "video/*");
                            // The grant flags are needed only for the content Uri used above
                            // KitKat, so the receiving player can open it; file Uris carry no
                            // permission.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                                videoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            parent.getContext().startActivity(videoIntent);
                        }
                    }catch (Exception e){
                        // Any failure, for example no app able to play the video, is shown as a
                        // long toast made of "SD " and the exception message.
                        Toast.makeText(context,"SD "+e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
            });
            imageView.setTag(row);
        }
        // For a type other than the three handled, the view passed in is returned unchanged.
        return row;
    }
}
