package com.lanmetro.base.wrapper.utility;

import com.lanmetro.base.wrapper.R;
import com.zendavel.common.qtshttpapi.util.QNAPCommonResource;

/**
 * How a NAS is drawn in the server lists.
 */
public class QBW_ServerDisplayHelper {

    /**
     * The NAS picture for a model name, as QNAPCommonResource picks it by series and bay count;
     * an unknown model gets qbu_ic_nas_unknown.
     */
    public static int getImageIdFromModelName(String modelName) {
        int imageId = QNAPCommonResource.getImageIdFromModelName(modelName);
        return imageId == R.drawable.ic_nas_unknown ? R.drawable.qbu_ic_nas_unknown : imageId;
    }
}
