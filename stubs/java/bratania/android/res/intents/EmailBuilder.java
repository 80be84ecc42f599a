// Stand-in for the maker's intent builders: starts a mailto: intent.
package bratania.android.res.intents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EmailBuilder {

    private final Context context;
    private final List<String> recipients = new ArrayList<>();
    private String subject;

    public EmailBuilder(Context context) {
        this.context = context;
    }// EmailBuilder()

    public EmailBuilder addRecipients(String... recipients) {
        for (String r : recipients) this.recipients.add(r);
        return this;
    }// addRecipients()

    public EmailBuilder setSubject(String subject) {
        this.subject = subject;
        return this;
    }// setSubject()

    public void start() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(TextUtils.join(",", recipients))))
                .putExtra(Intent.EXTRA_EMAIL, recipients.toArray(new String[0]))
                .putExtra(Intent.EXTRA_SUBJECT, subject);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }// start()

}// EmailBuilder
