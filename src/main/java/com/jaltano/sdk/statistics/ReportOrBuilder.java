/*
 * Read-only accessors of the protobuf Report message; the has methods tell whether the optional
 * header and footer are set.
 */
package com.jaltano.sdk.statistics;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

// 上报消息的只读访问接口
public interface ReportOrBuilder extends
        MessageOrBuilder {

    boolean hasHeader();

    Report.Header getHeader();

    Report.Body getBody();

    boolean hasFooter();

    Report.Status getStatus();

    Report.Type getType();

    String getName();

    ByteString
    getNameBytes();

    ByteString getDataBytes();

    String getData();
}
