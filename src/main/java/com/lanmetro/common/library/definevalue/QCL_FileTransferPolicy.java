package com.lanmetro.common.library.definevalue;

/**
 * Rules of the transfer queues: what to do with a file that is already at the destination (the
 * values the download_rule setting and the overwrite_policy column hold), and how long failed
 * tasks wait before the next automatic retry, one step longer after each retry.
 */
public class QCL_FileTransferPolicy {
    public static final int OVERWRITE_RULE_SKIP_EXISTING = 0;
    public static final int OVERWRITE_RULE_OVERWRITE = 1;

    public static final long[] THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS = {60, 300, 900, 1800, 3600};
}
