/*
 * Runs EmojiCompat loading inside a systrace section when kind is 0, and does nothing for any
 * other kind, including the 1 set by the no-argument constructor.
 */
package unnamed;

import android.os.Trace;

public final class EmojiInitRunnable implements Runnable {
    public int kind;

    public EmojiInitRunnable(int i) {
        this.kind = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    int i = TraceState.level;
                    Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                    if (EmojiCompatHolder.instance != null) {
                        EmojiCompatHolder.get().load();
                        return;
                    }
                    return;
                } finally {
                    int i2 = TraceState.level;
                    Trace.endSection();
                }
            default:
                return;
        }
    }

    public EmojiInitRunnable() {
        this(1);
    }
}
