/*
 * A dialog button listener that stores four untyped arguments and a kind. On click it forwards
 * them, together with the dialog and button index, to one of three static handlers. Each kind
 * expects its own argument types in a fixed order. A mismatch only fails with ClassCastException
 * when the button is clicked, not when the listener is built.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.app.chromux.MainActivity;
import com.app.chromux.SettingsFragment;

public final class DialogClickListener5 implements DialogInterface.OnClickListener {
    public final Object firstArg;

    public final Object secondArg;

    public final Object thirdArg;

    public final Object fourthArg;
    public final int kind;

    public DialogClickListener5(int i, Object obj, Object obj2, Object obj3, Object obj4) {
        this.kind = i;
        this.firstArg = obj;
        this.secondArg = obj2;
        this.thirdArg = obj3;
        this.fourthArg = obj4;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kind 0 passes two EditTexts, the activity and a String; kind 1 passes a boolean array, a
        // String array, the preferences and the fragment. Every other kind goes to
        // onNewsLanguageSelected, in that method's own argument order.
        switch (this.kind) {
            case 0:
                MainActivity.onSecuritySetupConfirmed((EditText) this.firstArg, (EditText) this.secondArg, (MainActivity) this.thirdArg, (String) this.fourthArg, dialog, which);
                return;
            case 1:
                SettingsFragment.onFavoriteCategoriesSaved((boolean[]) this.firstArg, (String[]) this.secondArg, (SharedPreferences) this.thirdArg, (SettingsFragment) this.fourthArg, dialog, which);
                return;
            default:
                SettingsFragment.onNewsLanguageSelected((String[]) this.firstArg, (SharedPreferences) this.secondArg, (SettingsFragment) this.thirdArg, (String[]) this.fourthArg, dialog, which);
                return;
        }
    }
}
