/*
 * Shows a dialog asking the user to accept the service agreement and privacy policy. The
 * constructor inflates the layout, wires both buttons, builds the notice text and then calls
 * create(). Agreeing dismisses the dialog and calls the listener's onAgree; disagreeing dismisses
 * it and finishes the hosting Activity. The two titles in the notice are clickable spans that open
 * their pages through WebNavigator.
 */
package com.talnolin.toolbox.widget;

import androidx.annotation.NonNull;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talnolin.toolbox.R;

import com.common.base.utils.WebNavigator;

public class AgreementDialog extends AlertDialog {
    private View contentView;
    private TextView attentionText;
    private Button disagreeButton, agreeButton;
    private Context context;

    private AgreementListener listener;

    public AgreementDialog(@NonNull Context context, AgreementListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        initViews();

        // create() runs after initViews has called setView, so the content view is in place before
        // the dialog is first shown.
        create();
    }

    /**
     * Returns the text with one LinkSpan covering it from index 0 to text.length(); a click opens
     * url, and the colour and lack of underline come from LinkSpan.
     */
    private SpannableString buildLink(String text, final String url) {
        SpannableString result = new SpannableString(text);
        result.setSpan(new LinkSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebNavigator.open(url);
            }
        }, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return result;
    }

    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_agreement, null, false);
        disagreeButton = contentView.findViewById(R.id.btn_agreement_disagree);
        agreeButton = contentView.findViewById(R.id.btn_agreement_agree);
        attentionText = contentView.findViewById(R.id.tv_agreement_attention);

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onAgree();
            }
        });

        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires context to be an Activity; any other Context makes this cast throw
                // ClassCastException.
                dismiss();
                ((Activity)context).finish();
            }
        });

        attentionText.append(context.getResources().getString(R.string.text_agreement_attention_1));
        attentionText.append("\n");
        attentionText.append("您可阅读");
        attentionText.append(buildLink("《服务协议》", "https://api.app-vendor.example/other/terms.html"));
        attentionText.append("和");
        attentionText.append(buildLink("《隐私政策》", "https://api.app-vendor.example/other/privacy.html"));
        attentionText.append("了解详细信息。如您同意，请点击\"同意\"开始接受我们的服务。");

        // Without LinkMovementMethod the TextView does not pass touches to its clickable spans, so
        // the two links would not respond.
        attentionText.setMovementMethod(LinkMovementMethod.getInstance());

        // Not cancelable, so the back key and outside touches cannot close it; the user must press
        // one of the two buttons.
        setCancelable(false);
        setView(contentView);
    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show() so that the window exists.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
    public interface AgreementListener {
        void onAgree();
    }
}
