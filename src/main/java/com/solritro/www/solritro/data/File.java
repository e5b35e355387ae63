package com.solritro.www.solritro.data;

/**
 * A chat message being downloaded or uploaded, with the list position it was started from.
 */
public class File {
    private int position;
    private ChatMessage chatMessage;

    public File(int position, ChatMessage chatMessage) {
        this.position = position;
        this.chatMessage = chatMessage;
    }

    public int getPosition() {
        return position;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}
