/*
 * Adds nothing to BaseFragmentActivity; every member is inherited unchanged.
 */
package com.cyrotec.app.wuliu;

import com.cyrotec.app.activityBase.BaseFragmentActivity;

public class YMTActivity extends BaseFragmentActivity {
}
