package lib.app.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wx.jbk.R;

/**
 * Tells the user that the app cannot go on; the exit button tv_cancle goes to the listener.
 */
public class ExitTipDialog extends Dialog {

    public ExitTipDialog(Context context, String content, View.OnClickListener listener) {
        super(context);
        setContentView(R.layout.dialog_exit_tip);
        TextView contentView = findViewById(R.id.tv_content);
        contentView.setText(TextUtils.isEmpty(content) ? "网络连接失败，请检查网络后重试" : content);
        findViewById(R.id.tv_cancle).setOnClickListener(listener);
    }
}
