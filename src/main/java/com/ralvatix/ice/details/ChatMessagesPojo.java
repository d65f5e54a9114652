package com.ralvatix.ice.details;

/**
 * <p>
 * ChatMessagesPojo
 * </p>
 * <p>
 * This class contains fields of Chat message record in database which can be
 * used to display the respective records in
 * {@linkplain com.ralvatix.ice.details.ChatItemAdapter}.
 * </p>
 * 
 */
public class ChatMessagesPojo {
	/**
	 * A value of -1 marks a number never set. Empty strings keep the text and time non-null.
	 */
	private long chatSessionId = -1;
	private String messageText = "";
	private String time = "";
	/**
	 * ChatItemAdapter reads this field: 1 means own message, 5 means disconnect notice, and
	 * anything else means partner.
	 */
	private int isMyMessage = -1;
	private int isActiveChat = -1;
	private int isMessageSent = -1;

	public int getIsMessageSent() {
		return isMessageSent;
	}

	public void setIsMessageSent(int isMessageSent) {
		this.isMessageSent = isMessageSent;
	}

	public long getChatSessionId() {
		return chatSessionId;
	}

	public void setChatSessionId(long chatSessionId) {
		this.chatSessionId = chatSessionId;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIsMyMessage() {
		return isMyMessage;
	}

	public void setIsMyMessage(int isMyMessage) {
		this.isMyMessage = isMyMessage;
	}

	public int getIsActiveChat() {
		return isActiveChat;
	}

	public void setIsActiveChat(int isActiveChat) {
		this.isActiveChat = isActiveChat;
	}

}
