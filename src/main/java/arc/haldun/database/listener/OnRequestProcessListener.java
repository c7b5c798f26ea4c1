/*
 * Callback handed each request while the request list is read.
 */
package arc.haldun.database.listener;

import arc.haldun.database.objects.Request;

public interface OnRequestProcessListener {
    void onRequestProcess(Request request);
}
