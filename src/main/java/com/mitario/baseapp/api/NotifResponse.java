package com.mitario.baseapp.api;

/**
 * The push server's answer to a sent message.
 */
public class NotifResponse {
    private Long message_id;

    public Long getMessage_id() {
        return message_id;
    }
}
