/*
 * Holds one chat message for display, together with per-row state that lives only on this object:
 * a selection flag, a progress number and a processing status. Parceling carries the eleven
 * constructor fields in constructor order, with left as a byte. selected, progress and
 * processingStatus are not written, so a copy rebuilt from a parcel starts with false, 0 and "".
 * Among the parceled fields only statuson has a setter, so delivery status can change in place
 * while the rest stays as received.
 */
package com.solritro.www.solritro.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message as a chat room shows it: text or media file name, time, delivery status, and the
 * row's transfer state.
 */
public class ChatMessage implements Parcelable {
    private boolean left;
    private String message;
    private String timeon;
    private String statuson;
    private String type;
    private String chatId;
    private String senderId;
    private String receiverId;
    private String messageId;
    private String messageCategory;
    private String phone;
    private boolean selected;
    private int progress;
    /**
     * Starts as an empty string rather than null, so it can be compared or shown without a null
     * check.
     */
    private String processingStatus = "";

    public ChatMessage(boolean left, String message, String timeon, String statuson, String type, String chatId, String senderId, String receiverId, String messageId, String messageCategory, String phone) {
        this.left = left;
        this.message = message;
        this.timeon = timeon;
        this.statuson = statuson;
        this.type = type;
        this.chatId = chatId;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.messageId = messageId;
        this.messageCategory = messageCategory;
        this.phone = phone;
    }

    protected ChatMessage(Parcel in) {
        // The first byte decodes to left, with any nonzero value meaning true. The ten string
        // reads then follow in the order writeToParcel writes them, which is also constructor
        // order.
        this(in.readByte() != 0, in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // left travels as the byte 1 or 0.
        dest.writeByte((byte) (left ? 1 : 0));
        dest.writeString(message);
        dest.writeString(timeon);
        dest.writeString(statuson);
        dest.writeString(type);
        dest.writeString(chatId);
        dest.writeString(senderId);
        dest.writeString(receiverId);
        dest.writeString(messageId);
        dest.writeString(messageCategory);
        dest.writeString(phone);
    }

    public boolean isLeft() {
        return left;
    }

    public String getMessage() {
        return message;
    }

    public String getTimeon() {
        return timeon;
    }

    public String getStatuson() {
        return statuson;
    }

    public void setStatuson(String statuson) {
        this.statuson = statuson;
    }

    public String getType() {
        return type;
    }

    public String getChatId() {
        return chatId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageCategory() {
        return messageCategory;
    }

    public String getPhone() {
        return phone;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * No bounds check is made here; whatever integer the caller passes is stored.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getProcessingStatus() {
        return processingStatus;
    }

    public void setProcessingStatus(String processingStatus) {
        this.processingStatus = processingStatus;
    }
}
