/*
 * Holds a message-list reply: a list of MessageItem entries and the result code with its message.
 */
package com.evberex.yuk.model;

import java.util.List;

public class MessagesResponse {
    private List<MessageItem> messages;
    private int result_code;
    private String result_msg;

    public List<MessageItem> getMessages() {
        return messages;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    /**
     * Keeps the given list reference; getMessages returns that same list, or null if it was never
     * set.
     */
    public void setMessages(List<MessageItem> messages) {
        this.messages = messages;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

}
