package com.lanmetro.projectiontypechecker.mp4Xmp;

import java.util.ArrayList;

/**
 * The XMP properties read from a file, in reading order.
 */
public class XmpMeta {
    private final ArrayList<XmpNode> mNodes = new ArrayList<XmpNode>();

    public void addXmpMeta(XmpNode node) {
        mNodes.add(node);
    }

    public int getXmpNodeCount() {
        return mNodes.size();
    }

    public XmpNode getXmpNode(int index) {
        return mNodes.get(index);
    }
}
