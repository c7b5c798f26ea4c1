/*
 * Callback handed each user while the user list is read; it may stop the list.
 */
package arc.haldun.database.listener;

import arc.haldun.database.objects.User;

public interface OnUserProcessListener {
    void onUserProcess(User user);
}
