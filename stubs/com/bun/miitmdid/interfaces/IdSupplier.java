// Stand-in for the MSA OAID SDK (miit_mdid, not served by any registry): the identifiers of versions 1.0.22 and later.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
