/*
 * Base for a media browser client built on the framework MediaBrowser. The constructor fills a
 * root-hints Bundle with client version 1 and this process's id. It then registers itself as the
 * connection callback's internal callback, and only after that creates the MediaBrowser from the
 * framework callback and the same bundle. The session token, messenger and service link start out
 * null.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v4.media.session.MediaSessionCompat$Token;

public abstract class MediaBrowserClient implements BrowserImpl, InternalConnectionCallback {
    public final Context context;
    public ServiceBinderLink callback;
    public final BrowserCallbackHandler callbackHandler = new BrowserCallbackHandler(this);
    public final SubscriptionMap pendingRequests = new SubscriptionMap();
    public final MediaBrowser mediaBrowser;
    public final Bundle rootHints;
    public MediaSessionCompat$Token sessionToken;
    public Messenger messenger;

    public MediaBrowserClient(Context context, ComponentName serviceComponent, BrowserConnectionCallback connectionCallback) {
        this.context = context;
        Bundle bundle = new Bundle();
        this.rootHints = bundle;
        bundle.putInt("extra_client_version", 1);
        bundle.putInt("extra_calling_pid", android.os.Process.myPid());
        connectionCallback.setInternalConnectionCallback(this);
        this.mediaBrowser = new MediaBrowser(context, serviceComponent, connectionCallback.mConnectionCallbackFwk, bundle);
    }
}
