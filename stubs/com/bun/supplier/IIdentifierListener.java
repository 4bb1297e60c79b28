// Stand-in for the MSA OAID SDK (miit_mdid, not served by any registry): the listener of version 1.0.13.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
