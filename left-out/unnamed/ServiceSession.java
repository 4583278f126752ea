/*
 * Posts string messages to a SessionService on behalf of one callback, adding a session id extra
 * to the message Bundle when one is set.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.RemoteException;

public final class ServiceSession {
    public final SessionCallback callback;
    public final ComponentName componentName;
    public final PendingIntent sessionId;
    public final SessionService service;
    public final Object lock = new Object();

    public ServiceSession(SessionService service, SessionCallbackStub sessionCallback, ComponentName componentName) {
        this.service = service;
        this.callback = sessionCallback;
        this.componentName = componentName;
        this.sessionId = null;
    }

    public final void sendMessage(String str) {
        Bundle bundle = new Bundle();
        PendingIntent pendingIntent = this.sessionId;
        // The constructor sets sessionId to null, so sessions built here skip this branch.
        if (pendingIntent != null) {
            bundle.putParcelable("android.support.customtabs.extra.SESSION_ID", pendingIntent);
        }
        // The lock serializes postMessage calls from different threads. A RemoteException is
        // caught and dropped, so a failed post is lost without notice.
        synchronized (this.lock) {
            try {
                this.service.postMessage(this.callback, str, bundle);
            } catch (RemoteException unused) {
            }
        }
    }
}
