/*
 * Holds one chat message as ten strings set once by the constructor and read through getters; with
 * no setters, a changed message means building a new object.
 */
package com.solritro.www.solritro.data;

/**
 * One row of the local chat table.
 */
public class MemberChat {
    /**
     * Ids such as chat_id and message_id are held as text, even when they carry numbers.
     */
    private String chat_id;
    private String message_id;
    private String sender;
    private String receiver;
    private String type;
    private String content;
    private String delivery_status;
    /**
     * timeStamp is kept as the given text, not parsed.
     */
    private String timeStamp;
    private String phone;
    private String category;

    /**
     * Every parameter is a String, so the compiler cannot catch a swapped pair such as sender and
     * receiver; callers must keep this exact order.
     */
    public MemberChat(String chat_id, String message_id, String sender, String receiver, String type, String content, String delivery_status, String timeStamp, String phone, String category) {
        this.chat_id = chat_id;
        this.message_id = message_id;
        this.sender = sender;
        this.receiver = receiver;
        this.type = type;
        this.content = content;
        this.delivery_status = delivery_status;
        this.timeStamp = timeStamp;
        this.phone = phone;
        this.category = category;
    }

    public String getChat_id() {
        return chat_id;
    }

    public String getMessage_id() {
        return message_id;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getDelivery_status() {
        return delivery_status;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getPhone() {
        return phone;
    }

    public String getCategory() {
        return category;
    }
}
