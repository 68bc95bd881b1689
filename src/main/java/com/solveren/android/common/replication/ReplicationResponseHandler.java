package com.solveren.android.common.replication;

import com.lorbebex.common.android.utils.DebugUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplicationResponseHandler {

    /**
     * Stored in place of the generation when the header cannot be parsed, which stops it from
     * being saved.
     */
    public static final int DOWNLOAD_REPLY_ERROR = -1;

    private final ReplicationSettings replicationSettings;
    private ReplicationResponseListener responseListener;

    private final SingleTableReplicator[] singleTableReplicators;
    private int numberOfOperations;
    private int lastDownloadedGeneration;
    /**
     * Keys are table names; a table appears only once at least one line was routed to it.
     */
    private HashMap<String,Integer> perTableLineCounts;

    public ReplicationResponseHandler(ReplicationSettings replicationSettings,
                                      SingleTableReplicator[] singleTableReplicators,
                                      ReplicationResponseListener responseListener) {
        this.replicationSettings = replicationSettings;
        this.singleTableReplicators = singleTableReplicators;
        this.perTableLineCounts = new HashMap<>();
        this.responseListener = responseListener;
    }

    public void onLineReceived(int lineNumber, String line) {
        if (lineNumber == 0) {
            processHeader(line);
        } else {
            processLine(line);
        }
    }

    public void onAllLinesReceived(int totalNumberOfLines) {
        for (SingleTableReplicator singleTableReplicator : singleTableReplicators) {
            // Flushing happens before the generation is saved, so queued operations are written
            // before the new server generation is recorded.
            singleTableReplicator.executeRemainingBatchedOperations(replicationSettings.getReplicationGeneration());
        }
        // The header line is excluded from the total, so a header announcing 3 operations needs
        // exactly 4 lines; body lines that fail to parse or match no table still count toward the
        // total here.
        if (numberOfOperations == totalNumberOfLines - 1 && lastDownloadedGeneration != DOWNLOAD_REPLY_ERROR) {
            replicationSettings.setLastServerGeneration(lastDownloadedGeneration);
        }
        responseListener.onAllReplicationLinesProcessed(perTableLineCounts);
    }

    private void processHeader(String line) {
        try {
            JSONObject receivedHeader = new JSONObject(line);
            numberOfOperations = receivedHeader.getInt("numberOfOperations");
            lastDownloadedGeneration = receivedHeader.getInt("lastDownloadedGeneration");
        } catch (JSONException e) {
            e.printStackTrace();
            lastDownloadedGeneration = DOWNLOAD_REPLY_ERROR;
        }
    }

    private void processLine(String line) {
        JSONObject op;
        try {
            op = new JSONObject(line);
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed line is dropped and not counted for any table.
            return;
        }
        SingleTableReplicator tableReplicator = findMatchingReplicator(op);
        if (tableReplicator != null) {
            tableReplicator.batchExecuteOperationsFromJson(op, replicationSettings.getReplicationGeneration());
            updatePerTableLineCount(tableReplicator);
        }
    }

    private void updatePerTableLineCount(SingleTableReplicator tableReplicator) {
        String tableName = tableReplicator.getTableName();
        if (!perTableLineCounts.containsKey(tableName)) {
            perTableLineCounts.put(tableName, 0);
        }
        perTableLineCounts.put(tableName, perTableLineCounts.get(tableName) + 1);
    }

    private SingleTableReplicator findMatchingReplicator(JSONObject op) {
        for (SingleTableReplicator singleTableReplicator : singleTableReplicators) {
            // The order of the replicator array decides which table wins when an operation carries
            // keys of several.
            if (op.has(singleTableReplicator.getJsonFieldName())) {
                return singleTableReplicator;
            }
        }
        DebugUtils.assertError();
        return null;
    }

    public interface ReplicationResponseListener
    {
        void onAllReplicationLinesProcessed(Map<String,Integer> perTableLineCounts);
    }
}
