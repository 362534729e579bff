/*
 * Dialog for answering yes, no, or other with a free-text reason. The Reply comes from the
 * arguments on first creation, and the reply field is written into saved state. The radio group
 * and text field are filled from that Reply. Save writes the selection back into the same Reply
 * object and passes it to the listener.
 */
package nl.sollerex.jepp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import nl.sollerex.jepp.R;
import nl.sollerex.jepp.model.Reply;

public class MessageReplyDialog extends BaseDialog implements DialogInterface.OnClickListener {
    @Bind(R.id.options)
    RadioGroup mOptions;
    @Bind(R.id.other_text)
    EditText mOtherText;

    private OnReplyListener listener;
    /**
     * Changed in place by onClick, so the listener receives this same object.
     */
    Reply reply;

    public static MessageReplyDialog newInstance(Reply reply, OnReplyListener listener) {
        MessageReplyDialog dialog = new MessageReplyDialog();
        Bundle args = new Bundle();
        args.putParcelable("reply", reply);
        dialog.setArguments(args);
        dialog.setListener(listener);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null on first creation. After recreation the saved Reply is used and the arguments are
        // not read again.
        if (reply == null) {
            reply = getArguments().getParcelable("reply");
        }
    }

    public void setListener(OnReplyListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_reply, null);

        ButterKnife.bind(this, view);

        // Registered before the initial check below, so the other-text field is shown or hidden to
        // match the stored answer.
        mOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mOtherText.setVisibility(checkedId == R.id.option_other ? View.VISIBLE : View.GONE);
            }
        });

        mOtherText.setText(reply.replyReason);

        // Any other value, such as "new", leaves no button checked, and the other-text field stays
        // as inflated.
        switch (reply.reply) {
            case "yes":
                mOptions.check(R.id.option_yes);
                break;
            case "no":
                mOptions.check(R.id.option_no);
                break;
            case "other":
                mOptions.check(R.id.option_other);
                break;
        }

        // The same horizontal margin is used as spacing on all four sides of the custom view.
        int padding = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);

        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.dialog_reply_title)
                .setView(view, padding, padding, padding, padding)
                .setPositiveButton(R.string.save, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound view fields when the fragment's view is torn down.
        ButterKnife.unbind(this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            // With no option checked the id is -1, no case matches, and the Reply goes to the
            // listener unchanged.
            switch (mOptions.getCheckedRadioButtonId()) {
                case R.id.option_yes:
                    reply.reply = "yes";
                    break;
                case R.id.option_no:
                    reply.reply = "no";
                    break;
                case R.id.option_other:
                    reply.reply = "other";
                    // The reason is taken only for "other". A yes or no answer keeps whatever
                    // replyReason the Reply already had.
                    reply.replyReason = mOtherText.getText().toString();
                    break;
            }

            listener.onReply(reply);
        }
    }

    public interface OnReplyListener {
        void onReply(Reply reply);
    }
}
