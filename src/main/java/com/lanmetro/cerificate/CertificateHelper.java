package com.lanmetro.cerificate;

import com.zendavel.cerificate.SslCertification;

/**
 * The same certificate cache under the name the newer packages import.
 */
public class CertificateHelper extends com.zendavel.cerificate.CertificateHelper {

    /**
     * Marks the server's certificate as accepted, so later SSL checks for it pass.
     */
    public static void addWhiteList(String serverId) {
        if (getCertification(serverId) == null) {
            SslCertification cert = new SslCertification();
            cert.setServerUid(serverId);
            addCertification(serverId, cert, null);
        }
    }
}
