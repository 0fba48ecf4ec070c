/*
 * Reply carrying a list of Message entries and the inherited error fields, with the list null
 * until it is set.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;
import com.garreza.api.domain.Message;

import java.util.List;

public class MobileGetMessageResponse extends GarrezaResponse {

	/**
	 * 获取push消息
	 */
	private static final long serialVersionUID = 4088939515410170111L;

	private List<Message> messages;

	public MobileGetMessageResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	/**
	 * Stores the list as given and leaves errorCode 0, errorMsg null and success false.
	 */
	public MobileGetMessageResponse(List<Message> messages) {
		super();
		this.messages = messages;
	}

	public MobileGetMessageResponse() {
		
	}

	public List<Message> getMessages() {
		return messages;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}
}
