package com.velremex.util;

/**
 * Outcome of an UpdateRequest: a message for the user and success or failure. The status code
 * stays 0 unless a server code is known.
 */
public class UpdateResponse {

	private UpdateType updateType;
	private String message;
	private boolean success;
	private int statusCode;

	public UpdateResponse(UpdateType updateType) {
		this.updateType = updateType;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * success starts false, so a response never marked reads as failed.
	 */
	public void setSuccess() {
		success = true;
	}

	public void setFailure() {
		success = false;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String toString() {
		// Used for logging only.
		return "UpdateResponse{" + updateType + ", success=" + success
				+ ", statusCode=" + statusCode + ", message=" + message + "}";
	}
}
