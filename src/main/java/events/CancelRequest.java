package events;

import com.getcapacitor.PluginCall;

/** Cancels the recording or download with this task id; RecordingService answers the call with {value}. */
public class CancelRequest {
    private final String recordingId;
    private final PluginCall call;

    public CancelRequest(String recordingId, PluginCall call) {
        this.recordingId = recordingId;
        this.call = call;
    }

    public String getRecordingId() {
        return recordingId;
    }

    public PluginCall getCall() {
        return call;
    }
}
