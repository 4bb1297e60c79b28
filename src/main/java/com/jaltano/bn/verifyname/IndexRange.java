/*
 * Mutable holder for a start and end index, both -1 until assigned.
 */
package com.jaltano.bn.verifyname;

public final class IndexRange {
    public int start = -1;
    public int end = -1;
}
