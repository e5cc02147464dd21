package com.lanmetro.projectiontypechecker.mp4Xmp;

/**
 * One XMP property: its schema namespace, prefix, key and value.
 */
public class XmpNode {
    public String mSchemaNS;
    public String mPropName;
    public String mKeyName;
    public String mValue;
}
