package com.zendavel.qdk.qtshttp.qairplay;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import java.util.ArrayList;

public class QAirPlay {
    private boolean mLogin;

    public boolean isLogin() {
        return mLogin;
    }
}
