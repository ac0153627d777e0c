package events;

import com.getcapacitor.PluginCall;

/** Asks RecordingService to turn the recurring schedules into recordings now; the call is answered when done. */
public class ProcessScheduleRequest {
    private final PluginCall call;

    public ProcessScheduleRequest(PluginCall call) {
        this.call = call;
    }

    public PluginCall getCall() {
        return call;
    }
}
