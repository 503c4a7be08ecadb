/*
 * Holds one ping outcome: the target it was made for, plus either a result value or the exception
 * that replaced it. A group target starts with an empty list as its result.
 */
package ping;

import com.evnoren.syna.model.ServerGroupModel;
import com.evnoren.syna.model.V2RayModel;

import java.io.Serializable;
import java.util.ArrayList;

public final class PingResult {

    public final Object target;

    public Exception error;
    public Serializable result;

    public PingResult(final ServerGroupModel group) {
        this.result = new ArrayList<>();
        this.target = group;
    }

    public PingResult(final V2RayModel model) {
        this.target = model;
    }

}
