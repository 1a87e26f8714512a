/*
 * Immutable carrier of a code, a success flag, a message and optional data. success is stored as
 * given, not derived from the code. The constructors taking an int message look the text up
 * through ResourceStrings, which needs AppContext to be initialised.
 */
package cn.m4399.ad.support;

/**
 * The outcome of an asynchronous step: a code, success, a message (given or read from a string
 * resource) and the data.
 */
public class Result<T> {
    /**
     * Shared success result with code 0 and an empty message; its final fields and null data keep
     * it unchanged.
     */
    public static final Result<Void> OK = new Result<>(0, true, "");

    private final int code;
    private final boolean success;
    private final String message;
    private final T data;

    public Result(int code, boolean success, String message, T data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public Result(int code, boolean success, String message) {
        this(code, success, message, null);
    }

    public Result(int code, boolean success, int messageId, T data) {
        this(code, success, ResourceStrings.getString(messageId), data);
    }

    public Result(int code, boolean success, int messageId) {
        this(code, success, messageId, null);
    }

    /**
     * Copies code, success and message from another result and attaches new data, for example a
     * Result<ApiResponse> becoming a Result<Void> with the same status.
     */
    public Result(Result<?> result, T data) {
        this(result.code, result.success, result.message, data);
    }

    public Result(Result<?> result) {
        this(result, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", success=" + success + ", message='" + message + "', data=" + data + '}';
    }
}
