package com.valranix.ems.data;

/**
 * Outcome of one request: its tag, when it started and ended, and how it ended.
 */
public class HttpData {
	public static enum STATUS {
		SUCESS, ERROR_OF_504, ERROR_OF_TIMEOUT, ERROR_OF_NET
	}

	private String tag;
	private long startTime;
	private long endTime;
	/**
	 * The status starts as ERROR_OF_NET, so a request that never sets one reads as a network
	 * failure.
	 */
	private STATUS requestStatus = STATUS.ERROR_OF_NET;

	public HttpData(String tag) {
		this.tag = tag;
	}

	public void start() {
		startTime = System.currentTimeMillis();
	}

	public void end() {
		endTime = System.currentTimeMillis();
	}

	public STATUS getRequestStatus() {
		return requestStatus;
	}

	public void setRequestStatus(STATUS requestStatus) {
		this.requestStatus = requestStatus;
	}
}
