package com.zentetix.framework.logger;

/**
 * Channels a log line can be written on.
 */
public enum Channel {
	DEBUG
}
