/*
 * Subclasses the support-library FileProvider without overriding or adding anything.
 */
package prj.iyinghun.platform.sdk.common;

public class FileProvider extends android.support.v4.content.FileProvider {}
