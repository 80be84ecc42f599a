// Stand-in for the maker's content provider library: a service that applies a batch of operations off the main
// thread.
package bratania.android.simpleprovider.services;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class CPOExecutor extends IntentService {

    private static final String CLASSNAME = CPOExecutor.class.getName();
    private static final String EXTRA_AUTHORITY = CLASSNAME + ".AUTHORITY";
    private static final String EXTRA_OPERATIONS = CLASSNAME + ".OPERATIONS";
    private static final String EXTRA_RESULT_RECEIVER = CLASSNAME + ".RESULT_RECEIVER";

    public static class IntentBuilder {

        private final Context context;
        private final Intent intent;
        private final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        private IntentBuilder(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }// IntentBuilder()

        public static IntentBuilder newBatchOperations(Context context, ResultReceiver resultReceiver,
                                                       String authority) {
            return new IntentBuilder(context, new Intent(context, CPOExecutor.class)
                    .putExtra(EXTRA_AUTHORITY, authority).putExtra(EXTRA_RESULT_RECEIVER, resultReceiver));
        }// newBatchOperations()

        public IntentBuilder addOperations(ContentProviderOperation... operations) {
            Collections.addAll(this.operations, operations);
            return this;
        }// addOperations()

        public void start() {
            context.startService(intent.putParcelableArrayListExtra(EXTRA_OPERATIONS, operations));
        }// start()

    }// IntentBuilder

    public CPOExecutor() {
        super(CLASSNAME);
    }// CPOExecutor()

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        try {
            ArrayList<ContentProviderOperation> operations = intent.getParcelableArrayListExtra(EXTRA_OPERATIONS);
            getContentResolver().applyBatch(intent.getStringExtra(EXTRA_AUTHORITY), operations);
            if (resultReceiver != null) resultReceiver.send(0, null);
        } catch (Exception e) {
            Log.e(CLASSNAME, String.valueOf(e), e);
            if (resultReceiver != null) resultReceiver.send(-1, null);
        }
    }// onHandleIntent()

}// CPOExecutor
