/*
 * An AlertDialog built from a CheckVersionResponse that shows its updatemsg under a fixed title.
 * WelcomeActivityTest closes it with the negative button and expects startup to go on to login.
 */
package lib.app.core.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.wx.jbk.net.response.CheckVersionResponse;

/**
 * Offers the new version: the update button opens its download URL, both buttons close the dialog.
 */
public class UpdateDialog extends AlertDialog {

    public UpdateDialog(final Context context, final CheckVersionResponse response) {
        super(context);
        setTitle("发现新版本");
        setMessage(response.getUpdatemsg());
        setButton(BUTTON_POSITIVE, "立即更新", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_VIEW on the downurl hands the link to whatever app handles that URI; this
                // dialog downloads nothing itself.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getDownurl())));
            }
        });
        // A null listener still adds the button, and AlertDialog dismisses itself on any button
        // click.
        setButton(BUTTON_NEGATIVE, "关闭", (OnClickListener) null);
    }
}
