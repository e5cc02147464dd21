/*
 * Holds a certificate's identifying text as plain strings: an id, a server uid, issuer and subject
 * distinguished names, the validity bounds and a public key. It also lets Android carry the object
 * across a Parcel. Instances come from the no-argument constructor plus setters, from the nested
 * Builder, or from CREATOR when a Parcel is unpacked. No value is parsed or checked, so the
 * validity dates stay whatever text the caller stored.
 */
package com.zendavel.cerificate;

import android.os.Parcel;
import android.os.Parcelable;

public class SslCertification implements Parcelable {

    /**
     * Every field starts as an empty string, so an object made without setters or Builder calls
     * returns "" from each getter rather than null.
     */
    private String id             = "";
    private String serverUid      = "";
    private String issuerDN         = "";
    private String notAfter       = "";
    private String notBefore  = "";
    private String subjectDN      = "";
    private String publicKey      = "";

    /**
     * Android's Parcelable contract looks up this static CREATOR to rebuild objects; newArray only
     * allocates an array of the given size whose slots are null.
     */
    public static final Parcelable.Creator<SslCertification> CREATOR = new Parcelable.Creator<SslCertification>() {

        public SslCertification createFromParcel(Parcel in) {
            return new SslCertification(in);
        }

        public SslCertification[] newArray(int size) {
            return new SslCertification[size];
        }
    };

    public SslCertification(){}

    /**
     * Reads the strings in exactly the order writeToParcel wrote them: id, serverUid, issuerDN,
     * notAfter, notBefore, subjectDN, publicKey. Adding, removing or swapping a field on one side
     * only shifts every later value into the wrong field.
     */
    public SslCertification(Parcel in) {
        id = in.readString();
        serverUid = in.readString();
        issuerDN = in.readString();
        notAfter = in.readString();
        notBefore = in.readString();
        subjectDN = in.readString();
        publicKey = in.readString();
    }

    /**
     * Copies each Builder value once, so later Builder calls do not change an object that was
     * already built.
     */
    private SslCertification(Builder builder){
        id = builder.id;
        serverUid = builder.serverUid;
        issuerDN = builder.issuerDN;
        notAfter = builder.notAfter;
        notBefore = builder.notBefore;
        subjectDN = builder.subjectDN;
        publicKey = builder.publicKey;
    }

    @Override
    public int describeContents() {
        // Zero declares that the flattened form holds no special contents such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(serverUid);
        dest.writeString(issuerDN);
        dest.writeString(notAfter);
        dest.writeString(notBefore);
        dest.writeString(subjectDN);
        dest.writeString(publicKey);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServerUid() {
        return serverUid;
    }

    public void setServerUid(String serverUid) {
        this.serverUid = serverUid;
    }

    public String getIssuerDN() {
        return issuerDN;
    }

    public void setIssuerDN(String issuerDN) {
        this.issuerDN = issuerDN;
    }

    public String getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

    public String getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(String notBefore) {
        this.notBefore = notBefore;
    }

    public String getSubjectDN() {
        return subjectDN;
    }

    public void setSubjectDN(String subjectDN) {
        this.subjectDN = subjectDN;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Each setter returns the same Builder so calls can be chained; any field never set stays an
     * empty string in the built object.
     */
    public static class Builder {
        private String id             = "";
        private String serverUid      = "";
        private String issuerDN         = "";
        private String notAfter       = "";
        private String notBefore  = "";
        private String subjectDN      = "";
        private String publicKey      = "";
        public Builder setID(String id) {
            this.id = id;
            return this;
        }

        public Builder setServerUid(String serverUid) {
            this.serverUid = serverUid;
            return this;
        }

        public Builder setIssuerDN(String issuerDN) {
            this.issuerDN = issuerDN;
            return this;
        }

        public Builder setNotAfter(String notAfter) {
            this.notAfter = notAfter;
            return this;
        }

        public Builder setNotBefore(String notBefore) {
            this.notBefore = notBefore;
            return this;
        }

        public Builder setSubjectDN(String subjectDN) {
            this.subjectDN = subjectDN;
            return this;
        }

        public Builder setPublicKey(String publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        public SslCertification build(){
            return new SslCertification(this);
        }
    }


}
