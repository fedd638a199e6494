/*
 * Plain Dialog subclass that only forwards its context and theme resource to Dialog.
 */
package vn.elrovik.battery.widget.notify;

import android.app.Dialog;
import android.content.Context;

public class NotifyDialog extends Dialog {

    public NotifyDialog(final Context context, int theme) {
        super(context, theme);
    }
}
