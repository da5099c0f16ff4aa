package rendavik.cs.com.rendavik.util;

/**
 * Result callback; code 1 means success.
 */
public interface CSCallback<T> {
    void onSuccess(int code, T data);
}
