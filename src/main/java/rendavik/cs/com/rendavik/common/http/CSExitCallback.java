/*
 * Callback run when the user confirms leaving, as in CSExitDialog.
 */
package rendavik.cs.com.rendavik.common.http;

public interface CSExitCallback {
    void onExit();
}
