/*
 * Result callback used across the SDK: an integer code plus a JSON payload whose meaning each
 * caller sets.
 */
package prj.iyinghun.platform.sdk.iapi;

import org.json.JSONObject;

/**
 * SDK结果回调
 */
public interface ICallback {

    void onFinished(int resultCode, JSONObject data);
}
