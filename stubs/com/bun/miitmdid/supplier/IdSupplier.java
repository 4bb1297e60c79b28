// Stand-in for the MSA OAID SDK (miit_mdid, not served by any registry): the identifiers of version 1.0.10.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
