package com.lanmetro.customerportallibrary.qid;

import android.os.Bundle;
import android.view.View;

import com.lanmetro.customerportallibrary.R;

/**
 * Hosts QCP_QidLoginFragment under the portal's toolbar. The fragment reads its extras (key_email,
 * key_qiduser_id, key_support_activity_style, key_QidSigninUrlSite) from this activity's intent.
 */
public class QCP_QidLogin extends QCP_Toolbar {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qcp_qid_login_activity);
        createToolbar(findViewById(R.id.qcp_qid_login_root), getString(R.string.qid_signin), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.qcp_qid_login_container, new QCP_QidLoginFragment()).commit();
        }
    }
}
