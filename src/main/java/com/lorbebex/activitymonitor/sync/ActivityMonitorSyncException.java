/*
 * Carries the byte counts of a failed database copy; the message reads, for example, "Copied 4096
 * of 8192 bytes". The cause is the copy's IOException, or null when only the sizes differed.
 */
package com.lorbebex.activitymonitor.sync;

/**
 * A copy of the companion app's step database that came out incomplete.
 */
public class ActivityMonitorSyncException extends Exception {

	private final long sourceFileLength;
	private final long targetFileLength;

	public ActivityMonitorSyncException(long sourceFileLength, long targetFileLength, Throwable cause) {
		super("Copied " + targetFileLength + " of " + sourceFileLength + " bytes", cause);
		this.sourceFileLength = sourceFileLength;
		this.targetFileLength = targetFileLength;
	}

	public long getSourceFileLength() {
		return sourceFileLength;
	}

	public long getTargetFileLength() {
		return targetFileLength;
	}
}
