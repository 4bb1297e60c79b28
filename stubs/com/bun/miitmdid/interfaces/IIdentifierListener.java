// Stand-in for the MSA OAID SDK (miit_mdid, not served by any registry): the listener of versions 1.0.22 and later.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
