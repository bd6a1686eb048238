// Stand-in for the bk.android.ui library's ExtendedActivity, which no registry serves: the base of
// the NorsaLix activities, a support-v4 FragmentActivity with nothing added.
package bk.android.ui;

import android.support.v4.app.FragmentActivity;

public class ExtendedActivity extends FragmentActivity {
}
