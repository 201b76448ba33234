package com.android.google.play.util;

/**
 * Represents the result of an in-app billing operation.
 * A IabResult is returned by {@link IabHelper} methods to indicate
 * the success or failure of the operation.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    /**
     * An empty or blank message falls back to the code's description alone. Otherwise the
     * description is appended, e.g. "Purchase failed (response: <description>)".
     */
    public IabResult(int response, String message) {
        mResponse = response;
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    /**
     * 获取IABRsult的描述类型
     *
     * @return 返回值一览规则
     */
    public int getResponse() {
        return mResponse;
    }

    /**
     * 获取返回结果信息（String）类型的
     *
     * @return 描述信息
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * 判断IabRsult的结果是否返回操作成功
     *
     * @return 操作是否成功
     */
    public boolean isSuccess() {
        // Only response code 0 counts as success. Every other code, negative ones included, is a
        // failure.
        return mResponse == 0;
    }

    /**
     * 判断IabResult返回是否是操作失败
     *
     * @return 操作是否失败
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * 打印返回IABResult的消息
     *
     * @return 文本化的IReult
     */
    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
