// Stand-in for the MSA OAID SDK (miit_mdid, not served by any registry): the identifiers of version 1.0.13.
package com.bun.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
